/*
 * Host stand-in for kd.bos.fileservice.BatchDownloadRequest: folders of files to download at once.
 */
package kd.bos.fileservice;

public class BatchDownloadRequest {

    public static class Dir {
        private final String name;
        private File[] files;

        public Dir(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public File[] getFiles() {
            return files;
        }

        public void setFiles(File[] files) {
            this.files = files;
        }
    }

    public static class File {
        private final String name;
        private final String path;

        public File(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }
    }
}

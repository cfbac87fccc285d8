/*
 * Builds a batch-download folder named fileName with one file entry per attachment row, taking
 * each file's display name and its storage path from the attachment's URL.
 */
package kd.scm.srm.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.BatchDownloadRequest;

public class SrmAttachUtil {

    /**
     * 根据附件构造打包下载
     **/
    public static BatchDownloadRequest.Dir buildAttachDir(DynamicObjectCollection attachment, String fileName) {
        BatchDownloadRequest.Dir dir = new BatchDownloadRequest.Dir(fileName);
        List<BatchDownloadRequest.File> fileList = new ArrayList<>();
        for (DynamicObject attach : attachment) {
            DynamicObject attachInfo = attach.getDynamicObject("fbasedataid");
            String url = attachInfo.getString("url");
            // The path is the URL text after path=, cut before any &kdedcba part and then
            // URL-decoded as UTF-8; e.g. ...?path=a%2Fb.pdf&kdedcba=1 gives a/b.pdf.
            String path = StringUtils.substringAfter(url, "path=");
            if (path.contains("&kdedcba")) {
                path = StringUtils.substringBefore(path, "&kdedcba");
            }
            try {
                // If decoding throws UnsupportedEncodingException, the undecoded path is kept.
                path = URLDecoder.decode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            String name = attachInfo.getString("name");
            BatchDownloadRequest.File file = new BatchDownloadRequest.File(name, path);
            fileList.add(file);
        }
        dir.setFiles(fileList.toArray(new BatchDownloadRequest.File[fileList.size()]));
        return dir;
    }

}

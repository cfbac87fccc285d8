/*
 * Stand-in for the sibling module's kd.scm.common.util.JacksonJsonUtil, handing on to Jackson.
 */
package kd.scm.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JacksonJsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T fromJSON(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }
}

/*
 * Writes the calculation log: the request or model, then the parts that describe the step.
 */
package kd.scm.srm.common.formula.utils;

import com.alibaba.fastjson.JSON;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ScDataHandleLogInfoUtils {

    private static final Log LOG = LogFactory.getLog(ScDataHandleLogInfoUtils.class);

    public static void info(Object req, Object... parts) {
        LOG.info("calc log req={} parts={}", JSON.toJSONString(req), JSON.toJSONString(parts));
    }

    public static void error(Object req, String config, Exception e) {
        LOG.error("calc error req=" + JSON.toJSONString(req) + " config=" + config, e);
    }
}

/*
 * Event service plugin that notifies a supplier registrant when the registration is rejected or
 * sent back. handleEvent pulls a contact value from the event source through getmatchFieldValue,
 * picks the message text by operation key and passes it to regFailSendMsg, which sends an SMS when
 * the value passes either phone check and otherwise an email when it is a valid address. The
 * sent-back notice also carries the URL read from the pbd_settingurl record numbered srmmainpage.
 */
package kd.scm.srm.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.util.PhoneValidator;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.MessageUtil;

public class SrmSupplierRegEventService implements IEventServicePlugin {

    private static final Log log = LogFactory.getLog(SrmSupplierRegEventService.class);

    public Object handleEvent(KDBizEvent event) {
        EntityEvent e = (EntityEvent) event;
        String opKey = e.getOperation();
        String source = e.getSource();
        Object phone = getmatchFieldValue(source,"phone");
        String entityNumber = e.getEntityNumber();
        // Without a non-blank contact value nothing is sent; every path returns the same event id.
        if (null == phone || "".equals(phone.toString().trim())) {
            log.info("事件订阅没有设定参数phone,event={}" + JSONObject.toJSONString(event));
            return event.getEventId();
        }
        String title = ResManager.loadKDString("【注册结果通知】","SrmSupplierRegEventService_4", "scm-srm-common");
        String url = getSrmMainPage();
        // Only the unsubmit message carries the main page URL; the reject message passes null in
        // its place.
        if ("reject".equals(opKey)) {
            String content = ResManager.loadKDString("您提交的注册资料未审批通过，感谢参与。","SrmSupplierRegEventService_5", "scm-srm-common");
            // 需要通知供应商，注册失败
            regFailSendMsg(entityNumber,phone,title,content,null);
        }

        if ("unsubmit".equals(opKey)) {
            String content = ResManager.loadKDString("您提交的供应商注册资料已被退回，请查看审批意见并修改资料。修改路径：PC端打开链接--点击右上角“注册进度查询”--使用注册的手机号或邮箱登录--修改资料后提交。","SrmSupplierRegEventService_3", "scm-srm-common");
            // 需要通知供应商，注册资料被退回
            regFailSendMsg(entityNumber,phone,title,content,url);
        }
        return event.getEventId();
    }

    public void regFailSendMsg(String entityNumber,Object phone,String title,String content,String url){
        String recPhone = phone.toString();
        log.info("事件订阅没有设定参数phone={},title={},content={},url={}",recPhone,title,content,url);
        // 短信发送
        boolean phoneNumberValid = StringUtils.isPhoneNumberValid(recPhone);
        // A value failing both phone checks and the email check is dropped without sending, e.g.
        // abc sends nothing.
        if(phoneNumberValid || isPhone(recPhone)){
            List<String> recPhones = new ArrayList<>(1);
            recPhones.add(recPhone);
            MessageUtil.sendSmsNoConfig(entityNumber, recPhones, content, url);
        } else {
            // 邮箱发送
            boolean emailValid = StringUtils.isEmail(recPhone);
            if (emailValid){
                List<String> recEmails = new ArrayList<>(1);
                recEmails.add(recPhone);
                MessageUtil.sendEmailNoConfig(entityNumber, recEmails, content, title, url);
            }
        }
    }

    /**
     * check() returning without KDBizException means true; that exception is turned into false.
     */
    private boolean isPhone(String phone){
        try {
            PhoneValidator phoneValidator = new PhoneValidator(phone,true);
            phoneValidator.check();
            return true;
        } catch (KDBizException e) {
            return false;
        }
    }

    private String getSrmMainPage(){
        try(DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pbd_settingurl", "id,number,url",
                new QFilter[] {new QFilter("number", "=", "srmmainpage")}, "id")){
            // Returns null when no srmmainpage record exists, otherwise the url of the first row
            // ordered by id.
            if (dataSet.isEmpty()) {
                return null ;
            }
            return dataSet.next().getString("url");
        }
    }

    public Object getmatchFieldValue(String source,String match){
        JSONArray array = JSONArray.parseArray(source);
        // Matches keys that contain match with only lowercase letters around it, so for phone both
        // phone and regphone match but Phone or reg_phone do not; objects are taken in array order
        // and the first matching key found wins.
        Pattern p = Pattern.compile("[a-z]*"+match+"[a-z]*");
        for (int i = 0; i < array.size(); i++){
            JSONObject jsonObject = array.getJSONObject(i);
            Iterator<Map.Entry<String, Object>> iterator = jsonObject.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> paramsKey = iterator.next();
                if (p.matcher(paramsKey.getKey()).matches()){
                    return paramsKey.getValue();
                }
            }
        }
        return null;
    }
 }

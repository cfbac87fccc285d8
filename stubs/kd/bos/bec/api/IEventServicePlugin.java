/*
 * Host stand-in for kd.bos.bec.api.IEventServicePlugin: a business event handler; each kind of
 * plug-in answers the call it serves.
 */
package kd.bos.bec.api;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    default Object handleEvent(KDBizEvent event) {
        return event.getEventId();
    }

    default List<Long> calcUserIds(KDBizEvent event) {
        return Collections.emptyList();
    }

    default Map<String, String> buildBillUrl(KDBizEvent event) {
        return Collections.emptyMap();
    }
}

/*
 * Turns platform callbacks for errors, network requests, network responses and UI events into
 * KonyAPMEvent objects and hands them to ApmDispatchThread, with the metrics bridge given to the
 * constructor as each event's target. Every callback first checks KonyAPM.isEnabled() and asks
 * metricsService.isEventEnabled whether its event type is wanted, then fills the event's type,
 * subtype, ids and metadata before posting. The static eventNameMap, filled once at class load,
 * translates widget class names into event types for onUIEvent. Every string constant is produced
 * at run time by StringDecoder from characters derived from the four key sources' seeds.
 */
package com.solvavo.apm;

import android.net.Uri;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.events.KonyPlatformEventListener;
import com.solvavo.vm.KonyJSException;

import java.util.Hashtable;

import org.json.JSONObject;

import app.bridge.ApmDispatchThread;
import xorkeys.FirstKeySource;
import xorkeys.StringDecoder;
import xorkeys.SecondKeySource;
import xorkeys.ThirdKeySource;
import xorkeys.FourthKeySource;

/**
 * Konyapm platform event listener
 *
 */
public class KonyAPMPlatformEventListener extends KonyPlatformEventListener {

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError ncdfe) {
        } catch (ClassNotFoundException e1) {
        }
    }

    /**
     * Built once at class load; each key character is a seed XOR a fixed mask, and the cast to
     * char keeps only the low 16 bits of that int.
     */
    private static final String platformTag = StringDecoder.decodeTwoKeys("", (char) (SecondKeySource.seed() ^ 0xa08688dd), (char) (ThirdKeySource.seed() ^ 0x3fb232b3));

    /**
     * Shared by all instances and assigned in the second static block; static initializers run in
     * textual order before any instance exists, so the map is filled before any callback can read
     * it. Hashtable synchronizes each get and put.
     */
    private static Hashtable<String, String> eventNameMap = null;


    /**
     * Decides which event types are enabled and becomes the target of every posted event; it is
     * stored without a null check, so a null bridge fails at the first callback that gets past the
     * global enabled check.
     */
    private KonyAPMMetricsBridge metricsService = null;

    /**
     * ctor
     *
     */
    public KonyAPMPlatformEventListener(KonyAPMMetricsBridge metricsService) {
        super();

        this.metricsService = metricsService;
    }

    
    static {
        // Capacity 7 matches the seven put calls below; if two decoded keys were equal, the later
        // put would replace the earlier value.
        eventNameMap = new Hashtable<String, String>(7);
        eventNameMap.put(StringDecoder.decodeThreeKeys("", (char) (SecondKeySource.seed() ^ 0xa0868898), (char) (FirstKeySource.seed() ^ 0xaad33bc2), (char) (ThirdKeySource.seed() ^ 0x3fb232b1)), StringDecoder.decodeThreeKeys("", (char) (FourthKeySource.seed() ^ 0xb718d42d), (char) (FourthKeySource.seed() ^ 0xb718d449), (char) (FirstKeySource.seed() ^ 0xaad33b2f)));
        eventNameMap.put(StringDecoder.decodeTwoKeys("", (char) (FirstKeySource.seed() ^ 0xaad33b62), (char) (FirstKeySource.seed() ^ 0xaad33b21)), StringDecoder.decodeTwoKeys("", (char) (FourthKeySource.seed() ^ 0xb718d4e0), (char) (ThirdKeySource.seed() ^ 0x3fb232b5)));
        eventNameMap.put(StringDecoder.decodeThreeKeys("", (char) (ThirdKeySource.seed() ^ 0x3fb232ea), (char) (FourthKeySource.seed() ^ 0xb718d402), (char) (ThirdKeySource.seed() ^ 0x3fb232b0)), StringDecoder.decodeTwoKeys("", (char) (FirstKeySource.seed() ^ 0xaad33b8c), (char) (SecondKeySource.seed() ^ 0xa0868838)));
        eventNameMap.put(StringDecoder.decodeThreeKeys("", (char) (FourthKeySource.seed() ^ 0xb718d4c5), (char) (FirstKeySource.seed() ^ 0xaad33bf4), (char) (SecondKeySource.seed() ^ 0xa086883f)), StringDecoder.decodeTwoKeys("", (char) (ThirdKeySource.seed() ^ 0x3fb23279), (char) (FourthKeySource.seed() ^ 0xb718d4ae)));
        eventNameMap.put(StringDecoder.decodeThreeKeys("", (char) (ThirdKeySource.seed() ^ 0x3fb2329e), (char) (SecondKeySource.seed() ^ 0xa086882f), (char) (ThirdKeySource.seed() ^ 0x3fb232b2)), StringDecoder.decodeThreeKeys("", (char) (ThirdKeySource.seed() ^ 0x3fb232a0), (char) (FourthKeySource.seed() ^ 0xb718d4ad), (char) (FourthKeySource.seed() ^ 0xb718d4aa)));
        eventNameMap.put(StringDecoder.decodeTwoKeys("", (char) (FourthKeySource.seed() ^ 0xb718d498), (char) (ThirdKeySource.seed() ^ 0x3fb232b5)), StringDecoder.decodeTwoKeys("", (char) (SecondKeySource.seed() ^ 0xa08688a7), (char) (ThirdKeySource.seed() ^ 0x3fb232b7)));
        eventNameMap.put(StringDecoder.decodeTwoKeys("", (char) (FirstKeySource.seed() ^ 0xaad33bed), (char) (FirstKeySource.seed() ^ 0xaad33b29)), StringDecoder.decodeTwoKeys("", (char) (FourthKeySource.seed() ^ 0xb718d4d0), (char) (FirstKeySource.seed() ^ 0xaad33b2b)));
    }
    
    /**
     * Captures error
     *
     */
    @Override
    public void onError(Throwable t) {
        
        // The whole method does nothing while APM is disabled globally.
        if (KonyAPM.isEnabled()) {

            // A null throwable is rejected before the bridge is asked, because of the
            // short-circuit &&.
            if (t != null && metricsService.isEventEnabled(StringDecoder.decodeTwoKeys("", (char) (ThirdKeySource.seed() ^ 0x3fb232ff), (char) (ThirdKeySource.seed() ^ 0x3fb232b4)))) {

                // The throwable's message may be null; it is passed through as the event's second
                // argument unchanged.
                KonyAPMEvent event = KonyAPMEvent.obtain(
                        StringDecoder.decodeTwoKeys("", (char) (FirstKeySource.seed() ^ 0xaad33bae), (char) (FirstKeySource.seed() ^ 0xaad33b2a)),
                        t.getMessage());
                
                JSONObject errObj = null;
                try {
                    errObj = new JSONObject();
                
                    // Script exceptions contribute five structured fields to the metadata; any
                    // other throwable contributes only its message.
                    if(t instanceof KonyJSException) {
                        KonyJSException err = (KonyJSException)t;

                        // The script error message doubles as the subtype, so events can be
                        // grouped by message.
                        event.subEventType = err.message;
                        
                        errObj.put(StringDecoder.decodeTwoKeys("", (char) (FirstKeySource.seed() ^ 0xaad33b74), (char) (FirstKeySource.seed() ^ 0xaad33b2e)), err.message);
                        errObj.put(StringDecoder.decodeTwoKeys("", (char) (SecondKeySource.seed() ^ 0xa0868884), (char) (ThirdKeySource.seed() ^ 0x3fb232b1)), err.fileName);
                        errObj.put(StringDecoder.decodeThreeKeys("", (char) (SecondKeySource.seed() ^ 0xa0868804), (char) (ThirdKeySource.seed() ^ 0x3fb2320e), (char) (FourthKeySource.seed() ^ 0xb718d4ab)), err.sourceLine);
                        errObj.put(StringDecoder.decodeTwoKeys("", (char) (SecondKeySource.seed() ^ 0xa08688f3), (char) (SecondKeySource.seed() ^ 0xa086883f)), err.lineNumber);
                        errObj.put(StringDecoder.decodeThreeKeys("", (char) (FourthKeySource.seed() ^ 0xb718d4c8), (char) (FourthKeySource.seed() ^ 0xb718d42b), (char) (SecondKeySource.seed() ^ 0xa086883a)), err.stackTrack);   
                        
                    } else {
                        errObj.put(StringDecoder.decodeTwoKeys("", (char) (ThirdKeySource.seed() ^ 0x3fb232f9), (char) (SecondKeySource.seed() ^ 0xa086883e)), t.getMessage());   
                    }
                } catch (Exception e) {
                    
                    // If building the metadata throws, the error is logged at level 2 and the
                    // event is dropped instead of being posted with partial metadata.
                    KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTwoKeys("", (char) (ThirdKeySource.seed() ^ 0x3fb2323d), (char) (SecondKeySource.seed() ^ 0xa0868833)), Log.getStackTraceString(e));
                    return;
                    
                }
                

                try {
                    // Failures while stringifying or posting are logged and swallowed, so onError
                    // never throws back into the platform that reported the error.
                    event.metaData = errObj.toString();
                    event.target = metricsService;
                    ApmDispatchThread.postEvent(event);
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTwoKeys("", (char) (ThirdKeySource.seed() ^ 0x3fb2323d), (char) (SecondKeySource.seed() ^ 0xa0868833)), Log.getStackTraceString(e));
                }
                
                
            }            
        }
    }

    /**
     * Captures network request
     *
     */
    @Override
    public void onNetworkRequest(String url, Hashtable headersReq,
            String metaData) {
        
        // Both the global switch and the per-type switch must be on; otherwise no event is
        // created.
        if (KonyAPM.isEnabled() && metricsService.isEventEnabled(StringDecoder.decodeThreeKeys("", (char) (FirstKeySource.seed() ^ 0xaad33b0d), (char) (ThirdKeySource.seed() ^ 0x3fb232ee), (char) (FirstKeySource.seed() ^ 0xaad33b2b)))) {   

            // When the URL lacks the marker substring, any metadata the caller passed is discarded
            // and the URL prefix below is used instead; when it has the marker and no metadata was
            // passed, a query parameter is tried.
            if (!url.contains(StringDecoder.decodeThreeKeys("", (char) (SecondKeySource.seed() ^ 0xa086888e), (char) (ThirdKeySource.seed() ^ 0x3fb2326d), (char) (FirstKeySource.seed() ^ 0xaad33b29)))) {
                metaData = null;
            } else if (metaData == null) {
                try {
                    // getQueryParameter returns null when the parameter is absent and throws for
                    // non-hierarchical URIs; both cases end in the fallback below.
                    metaData = Uri.parse(url).getQueryParameter(StringDecoder.decodeTwoKeys("", (char) (FirstKeySource.seed() ^ 0xaad33bdb), (char) (SecondKeySource.seed() ^ 0xa086883f)));
                } catch (Exception e) {
                    metaData = null;
                }                
            }
            
            if (metaData == null) {
                // split takes a regular expression; when the URL has no match, element 0 is the
                // whole URL, so metaData is never null after this line.
                metaData = url.split(StringDecoder.decodeTwoKeys("", (char) (FourthKeySource.seed() ^ 0xb718d489), (char) (SecondKeySource.seed() ^ 0xa0868833)))[0];
            }            

            // The chosen identifier becomes the event's second argument, just as the throwable
            // message does in onError.
            KonyAPMEvent event = KonyAPMEvent.obtain(
                    StringDecoder.decodeThreeKeys("", (char) (FirstKeySource.seed() ^ 0xaad33b7a), (char) (ThirdKeySource.seed() ^ 0x3fb23297), (char) (FourthKeySource.seed() ^ 0xb718d4aa)),
                    metaData);
            
            // Setting the target before posting ties the event to this listener's bridge on the
            // dispatch thread.
            event.target = metricsService;
            
            ApmDispatchThread.postEvent(event);
        }
    }

    /**
     * Captures network response
     *
     */
    @Override
    public void onNetworkResponse(String url, String response,
            JSONObject contentType) {
        
        if (KonyAPM.isEnabled() && metricsService.isEventEnabled(StringDecoder.decodeTwoKeys("", (char) (ThirdKeySource.seed() ^ 0x3fb232bf), (char) (SecondKeySource.seed() ^ 0xa0868832)))) {

            // Same selection as onNetworkRequest, but it overwrites the response parameter: the
            // caller's response value survives only when the URL contains the marker, and it is
            // then used as the service id.
            if (!url.contains(StringDecoder.decodeTwoKeys("", (char) (FourthKeySource.seed() ^ 0xb718d41e), (char) (ThirdKeySource.seed() ^ 0x3fb232b7)))) {
                response = null;
            } else if (response == null) {
                try {
                    response = Uri.parse(url).getQueryParameter(StringDecoder.decodeThreeKeys("", (char) (FourthKeySource.seed() ^ 0xb718d46a), (char) (FirstKeySource.seed() ^ 0xaad33b33), (char) (SecondKeySource.seed() ^ 0xa086883e)));
                } catch (Exception e) {
                    response = null;
                }
            }
            
            // Falls back to the first regex-split piece of the URL, which is the whole URL when
            // there is no match.
            String serviceId = (response !=  null) ? response : url.split(StringDecoder.decodeThreeKeys("", (char) (SecondKeySource.seed() ^ 0xa0868859), (char) (ThirdKeySource.seed() ^ 0x3fb2321f), (char) (ThirdKeySource.seed() ^ 0x3fb232b5)))[0];
            // The no-argument obtain leaves the fields to be set directly; the service id goes
            // into subEventType rather than metadata.
            KonyAPMEvent event = KonyAPMEvent.obtain();
            event.eventType = StringDecoder.decodeTwoKeys("", (char) (FourthKeySource.seed() ^ 0xb718d409), (char) (ThirdKeySource.seed() ^ 0x3fb232bb));
            event.subEventType = serviceId;
            
            // Metadata is attached only when a content type object is given; otherwise it keeps
            // whatever obtain() left in it.
            if (contentType != null) {
                event.metaData = contentType.toString();
            }
            
            event.target = metricsService;
            
            ApmDispatchThread.postEvent(event);
        }
    }

    /**
     * captures UI events
     *
     */
    @Override
    public void onUIEvent(String widgetId, String widgetClassName,
            String formId, JSONObject metaData) {
        
        if (KonyAPM.isEnabled()) {   
            // Class names missing from the map yield null here.
            String eventType = eventNameMap.get(widgetClassName);
            
            // The enabled check uses the mapped type, not the raw widget class name.
            if (!metricsService.isEventEnabled(eventType)) {
                return;
            }
            
            // Unmapped class names pass through unchanged and become the event type themselves.
            if (eventType != null) {
                widgetClassName = eventType;
            }
            
            // The event starts with the widget id, type and form id; the branches below may clear
            // or move these.
            KonyAPMEvent event = KonyAPMEvent.obtain(widgetId,
                    widgetClassName, formId);
            
            // Event types are compared by reference against the decoded names
            if (widgetClassName == StringDecoder.decodeTwoKeys("", (char) (FirstKeySource.seed() ^ 0xaad33bfb), (char) (SecondKeySource.seed() ^ 0xa0868839))
                    || widgetClassName == StringDecoder.decodeThreeKeys("", (char) (FourthKeySource.seed() ^ 0xb718d4a9), (char) (ThirdKeySource.seed() ^ 0x3fb232ca), (char) (FourthKeySource.seed() ^ 0xb718d4a9))) {
                // For these two types the widget id is cleared and the form id kept; any metadata
                // is logged at level 0 and attached as a string.
                event.widgetId = null;
                event.formId = formId;
                if (metaData != null) {
                    KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeThreeKeys("", (char) (FirstKeySource.seed() ^ 0xaad33bf8), (char) (FourthKeySource.seed() ^ 0xb718d4ae), (char) (SecondKeySource.seed() ^ 0xa086883b)), StringDecoder.decodeThreeKeys("", (char) (SecondKeySource.seed() ^ 0xa08688cd), (char) (FourthKeySource.seed() ^ 0xb718d49e), (char) (SecondKeySource.seed() ^ 0xa0868838)) + metaData.toString());
                    event.metaData = metaData.toString();
                }
            } else if (widgetClassName == StringDecoder.decodeThreeKeys("", (char) (ThirdKeySource.seed() ^ 0x3fb232ff), (char) (FourthKeySource.seed() ^ 0xb718d410), (char) (SecondKeySource.seed() ^ 0xa086883a))) {
                // For this type neither the widget nor the form id is reported, only the metadata.
                event.widgetId = null;
                event.formId = null;
                if (metaData != null) {
                    KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTwoKeys("", (char) (FourthKeySource.seed() ^ 0xb718d4f5), (char) (FourthKeySource.seed() ^ 0xb718d4af)), StringDecoder.decodeTwoKeys("", (char) (FirstKeySource.seed() ^ 0xaad33b83), (char) (ThirdKeySource.seed() ^ 0x3fb232b6)) + metaData.toString());
                    event.metaData = metaData.toString();
                }
            } else if(widgetClassName == StringDecoder.decodeThreeKeys("", (char) (FourthKeySource.seed() ^ 0xb718d477), (char) (ThirdKeySource.seed() ^ 0x3fb232fe), (char) (FourthKeySource.seed() ^ 0xb718d4ac))) {
                // For this type the widget id is moved into the form id slot, since the widget id
                // names the form itself here.
                event.widgetId = null;
                event.formId = widgetId;
                if (metaData != null) {
                    KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTwoKeys("", (char) (FirstKeySource.seed() ^ 0xaad33b07), (char) (ThirdKeySource.seed() ^ 0x3fb232b4)), StringDecoder.decodeTwoKeys("", (char) (FirstKeySource.seed() ^ 0xaad33b93), (char) (FourthKeySource.seed() ^ 0xb718d4a3)) + metaData.toString());
                    event.metaData = metaData.toString();
                }
            }
            
            // Every UI event, whichever branch it took, goes to the same bridge.
            event.target = metricsService;
            
            ApmDispatchThread.postEvent(event);
        }
    }
}

/*
 * Bridges script calls on a media object to a Media instance. createInstance builds the Media from
 * the constructor params and the native pointer, and every later execute call expects that same
 * instance back as params[0], with the method's own arguments after it. Numeric arguments are
 * converted through CommonUtil and truncated to int. Bad arguments raise LuaError code 100. Every
 * path through execute returns null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class MediaClassLibrary extends JSLibrary {

    public static final String[] mediaMethods = {
            "play",
            "pause",
            "stop",
            "seek",
            "releaseMedia",
            "setCallbacks"
    };

    @Override
    public String[] getMethods() {
        return mediaMethods;
    }

    @Override
    public String getNameSpace() {
        return "kony.media";
    }

    @Override
    public Object[] execute(String api, Object[] params) {

        KonyApplication.getInstance().log(1, "JSMediaLib", " ENTER kony.media." + api);
        // params[0] is cast to Media without a type check. Null or empty params skip all work and
        // return null.
        Media mediaServer = params != null && params.length != 0 ? (Media) params[0] : null;
        if (mediaServer == null) {
            KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT kony.media." + api + "via null mediaserver");
            return null;
        } else {
            switch (api.intern()) {
                case "play":
                    // The repeat count is optional. If it is absent, null or nil, play(1) is
                    // called.
                    if (params.length > 1 && params[1] != null && params[1] != LuaNil.nil) {
                        // The result is cast to Double below, so a null return is treated as a
                        // value of the wrong type.
                        Object obj = CommonUtil.getConvertedParamValue(params[1], 1);
                        if (obj == null) {
                            KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT kony.media." + api + "via exception expected double");
                            throw new LuaError(100, "Error", "Invalid repeat count Object passed to Play,Expected:Type-Double");
                        }

                        // intValue truncates toward zero, and anything at or below -1 is then
                        // pinned to -1. For example, 2.7 gives 2, -0.5 gives 0, and -3.0 gives -1.
                        int value = ((Double) obj).intValue();
                        if (value <= -1) {
                            value = -1;
                        }

                        mediaServer.play(value);
                        KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT kony.media." + api);
                    } else {
                        mediaServer.play(1);
                    }
                    break;
                case "pause":
                    mediaServer.pause();
                    KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT kony.media." + api);
                    break;
                case "stop":
                    mediaServer.stop();
                    KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT kony.media." + api);
                    break;
                case "seek":
                    // Unlike the repeat count in play, the seek position is required.
                    if (params.length <= 1 || params[1] == null || params[1] == LuaNil.nil) {
                        KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT kony.media." + api + "via exception seek position not passed");
                        throw new LuaError(100, "Error", "Seek Seconds not  passed to seek API");
                    }

                    Object obj = CommonUtil.getConvertedParamValue(params[1], 1);
                    if (obj == null) {
                        KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT kony.media." + api + "via exception expected double");
                        throw new LuaError(100, "Error", "Invalid position Object  passed to seek,Expected:Type-Double");
                    }

                    // The position is truncated the same way as in play but is not clamped. 12.9
                    // seeks to 12, and negative values pass through unchanged.
                    int value = ((Double) obj).intValue();
                    mediaServer.seek(value);
                    KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT kony.media." + api);
                    break;
                case "releaseMedia":
                    mediaServer.releaseMedia();
                    KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT kony.media." + api);
                    break;
                case "setCallbacks":
                    // If the second argument is missing or is not a table, the call does nothing
                    // and writes no EXIT log.
                    if (params.length > 1 && params[1] != null && params[1] instanceof LuaTable) {
                        LuaTable mediaParams = (LuaTable) params[1];
                        Object onProgressCallBack = mediaParams.getTable("onProgressCallBack");
                        Object onMediaCompleted = mediaParams.getTable("onMediaCompleted");
                        Object onMediaFailed = mediaParams.getTable("onMediaFailed");
                        LuaNil nil = LuaNil.nil;
                        // Each callback may be nil, and a nil callback is forwarded as is. The
                        // checks run in order, so only the first non-Function value found is
                        // reported, and when one fails none of the callbacks are set.
                        if (onProgressCallBack != nil && !(onProgressCallBack instanceof Function)) {
                            throw new LuaError(100, "Error", "   Invalid onProgressCallBack  passed to setCallbacks,Expected:Type- Function");
                        } else if (onMediaCompleted != nil && !(onMediaCompleted instanceof Function)) {
                            throw new LuaError(100, "Error", "  Invalid onMediaCompleted callback  passed to setCallbacks,Expected:Type-Function");
                        } else if (onMediaFailed != nil && !(onMediaFailed instanceof Function)) {
                            throw new LuaError(100, "Error", "Invalid onMediaFailed callback  passed to setCallbacks,Expected:Type-Function");
                        } else {
                            mediaServer.setCallbacks(onProgressCallBack, onMediaCompleted, onMediaFailed);
                            KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT kony.media." + api);
                        }
                    }
            }

            // Unknown api names fall through the switch and also reach this return without an EXIT
            // log.
            return null;
        }
    }

    @Override
    public Object createInstance(Object[] params, long JSLibPtr) {
        // The native pointer goes into the Media constructor along with the script's constructor
        // params.
        return new Media(params, JSLibPtr);
    }
}

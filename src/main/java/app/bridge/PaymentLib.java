/*
 * Bridges scripts to payment services under the payment namespace. execute dispatches
 * canWeMakePayment and getPaymentData to handlers that validate the arguments, raise LuaError on
 * bad ones and hand the callbacks to PaymentsManager. Results reach the script only through those
 * callbacks, because execute returns null for every API.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class PaymentLib extends JSLibrary {
    @Override
    public Object[] execute(String aAPIName, Object[] aArgs) {
        Object[] ret = null;
        KonyApplication.getInstance().log(1, "JSPaymentsLib", " ENTER  kony.payment." + aAPIName);
        // The name is interned so the == comparisons against literals below match. Unknown names
        // do nothing.
        String api_name = aAPIName.intern();

        if(api_name == "canWeMakePayment"){
            canWeMakePayment2(aArgs);
        } else if( api_name == "getPaymentData"){
            getPaymentData2(aArgs);
        }
        return ret;
    }

    private void getPaymentData2(Object[] aArgs) {

        // Without an activity context the call returns quietly: it logs, but raises no error and
        // invokes no callback.
        if(KonyMain.getActivityContext() == null){
            KonyApplication.getInstance().log(1, "JSPaymentsLib", " EXIT  kony.payment.getPaymentData via konyactivity is null");
            return;
        }
        // The options and the success callback are required. The error callback in the third slot
        // is optional and stays null when absent.
        if (aArgs == null || aArgs.length < 2) {
            KonyApplication.getInstance().log(1, "JSPaymentsLib", " EXIT  kony.payment.getPaymentData via invalid no of args ");
            throw new LuaError(100, "Error", "Invalid number of arguments to getPaymentData()");
        }

        Object paymentRequestDataOptions = null;
        if (aArgs.length > 0) {
            paymentRequestDataOptions = aArgs[0];
        }
        Object successCallback = null;
        if (aArgs.length > 1) {
            successCallback = aArgs[1];
        }

        Object errorCallback = null;
        if (aArgs.length > 2) {
            errorCallback = aArgs[2];
        }
        // This uses the shared PaymentsManager instance, whereas canWeMakePayment creates a new
        // manager on each call.
        PaymentsManager.getInstance().getPaymentData3(paymentRequestDataOptions, successCallback, errorCallback);

        KonyApplication.getInstance().log(1, "JSPaymentsLib", " EXIT  kony.payment.getPaymentData ");
    }

    public void canWeMakePayment2(Object[] aArgs) {

        if (aArgs == null || aArgs.length < 1) {
            KonyApplication.getInstance().log(1, "JSPaymentsLib", " EXIT  kony.payment.canWeMakePayment via invalid no of args");
            throw new LuaError(100, "Error", "Invalid number of arguments to canWeMakePayment()");
        }
        // The callback must be a Function, or LuaError 101 is raised. A missing argument has
        // already been rejected above with code 100.
        if(aArgs.length<=0 || !(aArgs[0] instanceof  Function)) {
            KonyApplication.getInstance().log(1, "JSPaymentsLib", " EXIT  kony.payment.canWeMakePayment via invalid args expected funcation input");
            throw new LuaError(101, "Error", "Invalid type of arguments to canWeMakePayment()");
        }
        Function callback = (Function) aArgs[0];

        LuaTable options = null;
        // A second argument that is not a table is ignored, and options stay null.
        if(aArgs.length>1 && aArgs[1] instanceof LuaTable) {
            options = (LuaTable) aArgs[1];
        }

        PaymentsManager paymentsManager = new PaymentsManager();
        paymentsManager.isReadyToPay(callback, options);

        KonyApplication.getInstance().log(1, "JSPaymentsLib", " EXIT  kony.payment.canWeMakePayment ");
    }



    @Override
    public String getNameSpace() {
        return "payment";
    }
}

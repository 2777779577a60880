package sync.kony.com.syncv2library.Android.Constants;

/**
 * What the delegate invoker task is asked to hand to the sync object.
 */
public enum DelegateCommand {
    DataUpload, DataDownload
}

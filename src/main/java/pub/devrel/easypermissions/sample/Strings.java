package pub.devrel.easypermissions.sample;

/**
 * String ids of the permissions screen by name.
 */
public class Strings {
    public static final int rationale_record_and_storage = R.string.rationale_record_and_storage;
    public static final int rationale_callrecorder = R.string.rationale_callrecorder;
}

package pub.devrel.easypermissions.sample;

/**
 * View ids of the permissions screen by name.
 */
public class Id {
    public static final int button_record_and_storage = R.id.button_record_and_storage;
    public static final int button_callrecorder = R.id.button_callrecorder;
    public static final int button_floatingbuttonforcall = R.id.button_floatingbuttonforcall;
    public static final int button_ringtone = R.id.button_ringtone;
    public static final int textView_status = R.id.textView_status;
}

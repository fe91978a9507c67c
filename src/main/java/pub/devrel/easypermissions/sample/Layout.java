package pub.devrel.easypermissions.sample;

/**
 * Layout ids of the permissions screen by name.
 */
public class Layout {
    public static final int activity_main_for_amazingmp3recorder_easypermissions = R.layout.activity_main_for_amazingmp3recorder_easypermissions;
}

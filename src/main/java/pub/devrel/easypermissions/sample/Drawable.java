package pub.devrel.easypermissions.sample;

/**
 * Drawable ids of the permissions screen by name.
 */
public class Drawable {
    public static final int roundedview_forbutton = R.drawable.roundedview_forbutton;
    public static final int roundedview_forstorebutton = R.drawable.roundedview_forstorebutton;
}

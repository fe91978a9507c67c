package pub.devrel.easypermissions;

import java.util.List;

/**
 * Stand-in for the permissions library's callbacks, which are not served here.
 */
public interface e {
    /** Some permissions of the request were granted. */
    void a(int requestCode, List perms);

    /** Some permissions of the request were denied. */
    void b(int requestCode, List perms);
}

// Stand-in for the permission helper library permission.util (not served by any registry): the
// answer to a rationale prompt.
package permission.util;

public interface PermissionCallback {
    void onRationaleConfirmed();

    void onRationaleCancelled();
}

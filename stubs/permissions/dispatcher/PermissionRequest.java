// Stand-in for PermissionsDispatcher's PermissionRequest (the served
// com.github.permissions-dispatcher:permissionsdispatcher 4.x needs androidx): the pending request
// a rationale prompt either proceeds with or cancels.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}

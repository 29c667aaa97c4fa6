// Working replacement for the runtime-permission helper library, which the registry does not serve.
package lolodev.permissionswrapper.callback;

public interface OnRequestPermissionsCallBack {

    void onGrant();

    void onDenied(String permission);
}

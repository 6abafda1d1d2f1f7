/*
 * Declares one public method, xxx, whose body is empty.
 */
package fenlevo.largeandroidplugin;

public class RuntimePermissionGranter {

    public void xxx(){
    }
}

/*
 * Stand-in for the H5+ runtime's (not served) listener of system events, such as activity results.
 */
package io.dcloud.common.DHInterface;

public interface ISysEventListener {

    enum SysEventType {
        onActivityResult
    }

    /**
     * For onActivityResult, args is {requestCode, resultCode, data}.
     */
    boolean onExecute(SysEventType eventType, Object args);
}

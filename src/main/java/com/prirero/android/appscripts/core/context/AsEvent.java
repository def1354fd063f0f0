package com.prirero.android.appscripts.core.context;

import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.cache.AsCaches;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import java8.util.function.Supplier;

/**
 * Script access to the active event (`ctx.event`): its data, settings, UI and sub-objects.
 */
public class AsEvent extends JsAwareObject {

    private static final long serialVersionUID = 1L;

    private static Object shared;

    /**
     * Drops the object that scripts share through {@link #getShared(Supplier)}.
     */
    public static void cleanShared() {
        synchronized (AsEvent.class) {
            shared = null;
        }
    }

    public JsObjectAdapter<AsCaches> getCaches() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }

    public JsObjectAdapter<AsSettings> getSettings() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }

    public JsObjectAdapter<AsActPax> getActPax() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }

    public JsObjectAdapter<AsDatabase> getDb() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }

    public JsObjectAdapter<AsUi> getUi() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }

    public JsObjectAdapter<AsLock> getLock() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }

    public JsObjectAdapter<AsDatetime> getDatetime() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }

    public JsObjectAdapter<AsInternationalization> getI18n() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }

    public JsObjectAdapter<AsNode> getNode() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }

    public JsObjectAdapter<AsLocalNotifications> getLocalNotifications() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }

    public JsObjectAdapter<AsMustache> getMustache() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }

    public JsObjectAdapter<AsEventInvitations> getInvitations() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }

    public JsObjectAdapter<AsBeaconsManager> getIbeacons() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        return getJsEngine().newObject(AsBeaconsManager.class);
    }

    /**
     * The object shared by all scripts, made by sharedObjectFactory when there is none yet.
     */
    public Object getShared(Supplier<Object> sharedObjectFactory) {
        synchronized (AsEvent.class) {
            if (shared == null) {
                shared = sharedObjectFactory.get();
            }
            return shared;
        }
    }

    public String getEid() {
        throw new UnsupportedOperationException();
    }

    public String getAppeid() {
        throw new UnsupportedOperationException();
    }

    public String getUuid() {
        throw new UnsupportedOperationException();
    }

    public String getActcode() {
        throw new UnsupportedOperationException();
    }

    public String getShortcode() {
        throw new UnsupportedOperationException();
    }

    public String getPid() {
        throw new UnsupportedOperationException();
    }

    public boolean isUsingInstantActivation() {
        throw new UnsupportedOperationException();
    }

    public boolean isInOnlineOnlyMode() {
        throw new UnsupportedOperationException();
    }

    public boolean isParentEventActivated() {
        throw new UnsupportedOperationException();
    }

    public void revokeAccess(Map removalMessage) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        throw new UnsupportedOperationException();
    }

    public boolean track(String message, Map props) {
        throw new UnsupportedOperationException();
    }

    public void sendInAppNotification(String name, Map data) {
        throw new UnsupportedOperationException();
    }

    public void openParentEvent(AsFunction callBack) {
        throw new UnsupportedOperationException();
    }

    public void replicate(boolean replicate) {
        throw new UnsupportedOperationException();
    }

    public void addSignalListener(String signalType, String appScriptPath, AsFunction callBack) {
        throw new UnsupportedOperationException();
    }

    public void removeSignalListener(String signalType, String appScriptPath, AsFunction callBack) {
        throw new UnsupportedOperationException();
    }

    public void sendSignal(Map signal, AsFunction callBack) {
        throw new UnsupportedOperationException();
    }
}

/*
 * Base activity that connects subclasses to TaskMonitorService. A subclass calls bindToService or
 * startAndBindToService, and each call stores a new connection. When the system calls
 * onServiceConnected, the binder is cast to TaskMonitorBinder and its service is stored, so
 * getService returns null until then. onDestroy unbinds the stored connection, so one of the bind
 * methods must have run first.
 */
package com.zaldato.anthony.utilities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.zaldato.anthony.LocationReminderApplication;
import com.zaldato.anthony.services.TaskMonitorService;

public class ServiceBinderActivity extends Activity {
    private MyServiceConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void bindToService(Context ctx){
        // bind to service so we can call method on the service
        Intent intent = new Intent(ctx,TaskMonitorService.class);
        connection = new MyServiceConnection();
        // Flags 0 omits BIND_AUTO_CREATE, so this binding does not create the service; it connects
        // only while the service is running.
        bindService(intent,connection,0);
    }

    protected void startAndBindToService(Context ctx){
        Intent intent = new Intent(ctx,TaskMonitorService.class);
        LocationReminderApplication app = (LocationReminderApplication)getApplication();
        // The service is started only if it is not already running, so that the flags-0 bind below
        // has a running service to attach to.
        if(!app.isMyServiceRunning(this)){
            startService(intent);
        }
        connection = new MyServiceConnection();
        bindService(intent,connection,0);
    }

    /**
     * Returns the service stored by onServiceConnected. Before that callback it returns null, and
     * it needs a prior bind call so that the connection exists.
     */
    protected TaskMonitorService getService() {
        return connection.get_service();
    }

    protected class MyServiceConnection implements ServiceConnection{

        private TaskMonitorService _service = null;

        protected TaskMonitorService get_service() {
            return _service;
        }

        public void set_service(TaskMonitorService _service) {
            this._service = _service;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast assumes TaskMonitorService returns a TaskMonitorBinder from onBind.
            TaskMonitorService.TaskMonitorBinder bind = (TaskMonitorService.TaskMonitorBinder)iBinder;
            set_service(bind.getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds the connection stored by the last bind call; it needs that bind to have
        // happened.
        unbindService(connection);
        super.onDestroy();
    }

    protected LocationReminderApplication getLocationReminderApplication(){
        return (LocationReminderApplication)getApplication();
    }
}

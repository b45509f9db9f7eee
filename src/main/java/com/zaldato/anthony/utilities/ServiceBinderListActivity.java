/*
 * List-activity counterpart of the service-binding base class. bindToService binds to
 * TaskMonitorService without creating it. getService then blocks, polling until onServiceConnected
 * has stored the service and set the connected flag. onDestroy unbinds the stored connection.
 */
package com.zaldato.anthony.utilities;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaldato.anthony.services.TaskMonitorService;

public class ServiceBinderListActivity extends ListActivity {
    private MyServiceConnection connection;

    protected void bindToService(Context ctx){
        // bind to service so we can call method on the service
        Intent intent = new Intent(ctx,TaskMonitorService.class);
        connection = new MyServiceConnection();
        // Flags 0 means the service is not created by this bind; onServiceConnected arrives only
        // if it is running.
        bindService(intent,connection,0);
    }

    protected TaskMonitorService getService() {
        // Sleeps for 100 ms between checks until onServiceConnected sets the flag. An interruption
        // is printed and the waiting continues.
        while(!connection._serviceConnected)
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        return connection.get_service();
    }

    protected class MyServiceConnection implements ServiceConnection{

        private TaskMonitorService _service = null;
        /**
         * Set to true only after the service is stored, so a true value means get_service returns
         * the bound service.
         */
        boolean _serviceConnected = false;

        protected TaskMonitorService get_service() {
            return _service;
        }

        public void set_service(TaskMonitorService _service) {
            this._service = _service;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            TaskMonitorService.TaskMonitorBinder bind = (TaskMonitorService.TaskMonitorBinder)iBinder;
            set_service(bind.getService());
            _serviceConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }
}

/*
 * Turns an asynchronous request into a blocking call: the caller's listener is wrapped, the
 * request starts with looper dispatch off, and the calling thread waits on the wrapper's monitor
 * until either callback marks it finished. Exceptions from the caller's listener are swallowed, so
 * the finish flag is set even when the delegate fails.
 */
package com.vk.sdk.api;

import androidx.annotation.NonNull;

class VKSyncRequestUtil {
    
    
    private static class Listener extends VKRequest.VKRequestListener {
        private final Object syncObj = new Object();
        private volatile boolean isFinish = false;
        private VKRequest.VKRequestListener listener;

        public Listener(VKRequest.VKRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onComplete(VKResponse response) {
            synchronized (syncObj) {
                try {
                    listener.onComplete(response);
                } catch (Exception ex) {
                    //ignore
                }
                // Set under the same lock the waiter holds, so a notify cannot slip in between its
                // flag check and its wait.
                isFinish = true;
                syncObj.notifyAll();
            }
        }

        @Override
        public void onError(VKError error) {
            synchronized (syncObj) {
                try {
                    listener.onError(error);
                } catch (Exception ex) {
                    //ignore
                }
                isFinish = true;
                syncObj.notifyAll();
            }
        }
    }

    public static void executeSyncWithListener(@NonNull VKRequest request, @NonNull final VKRequest.VKRequestListener listener) {
        Listener l = new Listener(listener);
        // Turns off looper dispatch so the callbacks can be delivered while this thread blocks
        // below.
        request.setUseLooperForCallListener(false);
        request.executeWithListener(l);
        synchronized (l.syncObj) {
            // Checking the flag first covers a request that finished before waiting began.
            // Interrupts are only printed, so this returns only after a callback.
            while (!l.isFinish) {
                try {
                    l.syncObj.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

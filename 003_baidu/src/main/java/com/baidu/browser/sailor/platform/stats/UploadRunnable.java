/*
 * Runnable posted by uploadAsync that starts the UploadTask with method code 1, the payload bytes
 * and the server type, in the order doUpload unpacks them.
 */
package com.baidu.browser.sailor.platform.stats;

class UploadRunnable implements Runnable {

        final UploadTask owner;
        final byte[] bytes;
        final String type;
        
        UploadRunnable(UploadTask uploadTask, byte[] bytes, String type) {
            owner = uploadTask;
            this.bytes = bytes;
            this.type = type;
        }

        @Override
        public void run() {
            owner.executeCompat(1, bytes, type);
        }
    }

/*
 * Runs one image save in a bound service and reports progress and the outcome to the client
 * through Messenger messages. onBind keeps the binding intent and returns the messenger's binder;
 * the client then sends a message with what 1 and a replyTo messenger, which the handler stores
 * before running the save with the kept intent. The ImageDocument is unpacked from the intent's
 * data bundle and receives this service as its SaveListener, whose onProgress sends what 255 and
 * whose onResult sends the final status from 1 to 4. The process is killed when the service is
 * destroyed, and also right after an out-of-memory result has been sent.
 */
package com.calridor.output;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.core.ResourceIds;
import app.core.error.ExceptionFormatter;
import app.core.error.SaveDataException;

import com.calridor.framework.ImageDocument;
import com.calridor.utilities.CopyrightUtility;
import com.calridor.utilities.IntentBundles;
import com.calridor.utilities.Logger;

import java.io.IOException;

public class SaveService extends Service implements SaveConnection.SaveListener
{
    private Messenger clientMessenger;

    private Intent boundIntent;

    private final Bundle progressBundle = new Bundle();

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that constructs the service, and the save runs there synchronously.
     */
    class MessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
                // start request: remember the client and run the save
                case 1:
                {
                    // replyTo must be set by the client, because progress and results are sent to
                    // it.
                    clientMessenger = message.replyTo;

                    runSave(boundIntent);
            
                    break;
                }

                default:
                {
                    super.handleMessage(message);
                }
            }
        }
    }

    final Messenger messenger = new Messenger(new MessageHandler());

    private void startSaveTask(final Intent startupIntent, final Bundle resultBundle) throws IOException
    {
        // Unpacks the data bundle and then the ImageDocument inside it; if either is missing, a
        // SaveDataException is thrown, which performSave reports as status 3.
        final Bundle data = (Bundle) IntentBundles.getParcelableExtra(startupIntent, "com.calridor.extra.save.data", Bundle.class.getClassLoader());

        if (data == null)
        {
            throw new SaveDataException("Failed to get save data.");
        }

        // The class loader is set before reading the parcelable so that the ImageDocument class
        // can be resolved when the bundle is unparcelled.
        data.setClassLoader(SaveService.class.getClassLoader());

        final ImageDocument image = data.getParcelable("com.calridor.extra.image");

        if (image == null)
        {
            throw new SaveDataException("Failed to get Image object.");
        }

        // The result bundle and this service, as listener, are passed to the document, which
        // performs the save.
        image.saveImage(this, data, resultBundle, this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
    	CopyrightUtility.verify(this);

        // store the intent so that it can be utilized later when 'runSave()' is invoked:
        boundIntent = intent;
        return messenger.getBinder();
    }

    @Override
    public void onDestroy()
    {
        Logger.debug("SaveService onDestroy");
        super.onDestroy();

        // Ends the whole process, not only the service.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // returns 1 on success, 2 on error, 3 on a save data error and 4 when out of memory
    private int performSave(final Intent startupIntent, final Bundle resultBundle)
    {
        int status;

		// Each failure kind fills save_error_msg and save_loc_error_msg in the result bundle; the
		// generic case also adds a stack trace text.
		try
		{
        	startSaveTask(startupIntent, resultBundle);
        	
        	return 1;
		}
		catch(final SaveDataException dataException)
		{
            Logger.error("Failed to open source " + dataException.toString());
            resultBundle.putString("save_error_msg", dataException.getMessage());
            resultBundle.putString("save_loc_error_msg", dataException.getLocalizedMessage());
            
            status = 3;
		}
        catch (OutOfMemoryError e)
        {
            Logger.error(e.toString());
            System.gc();

            Logger.error("OutOfMemoryError: Will retry to save with smaller size");

            // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch;
            // the generic catch below would not see it.
            status = 4;
            
            resultBundle.putString("save_error_msg", "Application run out of memory. Please try smaller sizes to save.");
            resultBundle.putString("save_loc_error_msg", getString(ResourceIds.error_out_of_memory));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String errMsg = ExceptionFormatter.getErrorMessage(e);
            
            // pass the error data to the result bundle:
            resultBundle.putString("save_error_msg", errMsg);
            // A null message counts as length 0 when the stack trace text is built.
            final int errMsgLength = errMsg == null ? 0 : errMsg.length();
            resultBundle.putString("save_error_stack_trace", ExceptionFormatter.getStackTraceText(e, errMsgLength));
            resultBundle.putString("save_loc_error_msg", ExceptionFormatter.getLocalizedErrorMessage(e));

            status = 2;
        }
		        
        return status;
    }

    private void runSave(final Intent startupIntent)
    {
        // attempt a GC before saving:
        System.gc();

        final Bundle outputData = new Bundle();
        // performSave fills the result bundle in place, and the bundle is then sent as the message
        // data.
        final int status = performSave(startupIntent, outputData);

        onResult(status, outputData);
        
        // The result is sent before the kill, so the client still receives status 4.
        if (status == 4)
        {
        	// kill the process after running out of memory:
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
   
    @Override
    public void onResult(int result, Bundle data)
    {
        try
        {
            // The status code becomes the message's what field.
            Message outMessage = Message.obtain(null, result);
            outMessage.setData(data);

            clientMessenger.send(outMessage);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

	@Override
	public void onProgress(int percent) 
	{
        if (clientMessenger != null)
        {
            try
            {
                // Progress uses what 255 and reuses one bundle, overwriting save_progress each
                // time; nothing is sent until a client has registered.
                Message outMessage = Message.obtain(null, 255);
                progressBundle.putInt("save_progress", percent);
                outMessage.setData(progressBundle);
                
                clientMessenger.send(outMessage);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }	
    }
}

/*
 * Uploads an OTA file to the device one send per device reply. getInstance creates one instance on
 * the application context and registers an UpdateMechine with the BluetoothChatService from
 * DJBTManager. UpdateOtaDataByLocal loads the file on a worker thread and posts code 1 to
 * MyHandler, which hands the bytes and dataIndex to the sender. Each reply reaches getUpdate,
 * which advances dataIndex, reports progress and posts the next send until total is reached.
 * Index, count, service and listener are static and shared with MyHandler.
 */
package com.example.bletohud.bleDevice;

import android.content.Context;
import android.os.Message;

import com.example.bletohud.DJBTManager;
import com.example.bletohud.bleDevice.listener.OnAbsGetDataListener;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Update {
    private UpdateMechine updateMechine;
    /**
     * total is the packet count, the length divided by 4096 and rounded up; dataIndex is static so
     * MyHandler can read it when sending.
     */
    static int dataIndex =0,total =0;
    public static int index=0;
    static BluetoothChatService mChatService=null;
    MyHandler myhanler;
    /**
     * Set by UpdateOtaDataByLocal; getUpdate uses it unchecked, so replies must not arrive before
     * the first call.
     */
    static OnAbsGetDataListener listener=null;
    private Update(Context context){
        mChatService = DJBTManager.getInstance();
        // Handler() binds to the Looper of the thread that first calls getInstance, so that thread
        // needs one.
        myhanler=new MyHandler(context);
        updateMechine = new UpdateMechine() {
            @Override
            public void getUpdate(OTAInfo otaInfo) {
                // With total 3, replies move dataIndex to 1, 2, 3 and progress to 0.33, 0.67, 1.0;
                // at 3 the index resets to 0 and nothing more is posted.
                ++dataIndex;
                listener.onProgress((dataIndex+0.0)/total);
                if (dataIndex>=total) {
                    dataIndex=0;
                    return;
                }
                Message msg=Message.obtain();
                msg.what = 1;
                msg.arg1=dataIndex;
                msg.obj=allbyte;
                myhanler.sendMessage(msg);
            }
        };
        mChatService.setUpdateMechine(updateMechine);
    }
    private static Update instance = null;
    public static Update getInstance(Context context){
        if(instance == null){
            synchronized (Utils.class){
                if(instance == null){
                    instance = new Update(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    byte[] allbyte;
    // allbyte 读自的文件
    String allbytePath;
    public void UpdateOtaDataByLocal(String path, OnAbsGetDataListener Listener){
        dataIndex=0;
        listener=Listener;
        // Same path already loaded: reuse the cached bytes and the total from that load, and start
        // at packet 0 without rereading the file.
        if (allbyte!=null && path.equals(allbytePath)){
            Message msg=Message.obtain();
            msg.what = 1;
            msg.arg1=dataIndex;
            msg.obj=allbyte;
            myhanler.sendMessage(msg);
            return;
        }
        List<byte[]> lists = new ArrayList<byte[]>();
        Thread myThread =new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    byte[] b=new byte[1024];
                    InputStream in=new FileInputStream(new File(path));
                    InputStreamReader isr=new InputStreamReader(in,"GBK");
                    BufferedReader br=new BufferedReader(isr);
                    in.available();
                    boolean flag =false;
                    int len;
                    // the first 1024-byte block of the file is skipped; only the bytes read are kept
                    while((len=in.read(b))!=-1)
                    {
                        if(flag){
                            lists.add(Arrays.copyOf(b, len));
                        }
                        flag =true;
                        b=new byte[1024];
                    }
                    allbyte = Utils.byteMergerAll(lists);
                    allbytePath = path;
                    if(allbyte!=null){
                        // E.g. 9,216 bytes give 2 full packets plus 1,024 left over, so total is
                        // 3.
                        total=allbyte.length/4096;
                        if (allbyte.length%4096!=0){
                            total=total+1;
                        }
                    }
                    Message msg=Message.obtain();
                    msg.what = 1;
                    msg.arg1=dataIndex;
                    msg.obj=allbyte;
                    myhanler.sendMessage(msg);
                    br.close();
                    isr.close();
                    in.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // 读不到文件时告诉调用者
                    myhanler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted so the failure callback runs on the handler's thread, not on
                            // the worker thread.
                            Listener.onGetOTAInfoFailed();
                        }
                    });
                }
            }
        });
        myThread.start();
    }

    /**
     * 每收到一包OTA返回时调用
     */
    public interface UpdateMechine {
        void getUpdate(OTAInfo otaInfo);
    }
}

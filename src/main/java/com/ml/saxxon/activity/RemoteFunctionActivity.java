/*
 * Lists a device's remote configuration functions and, when one is tapped, sends the matching
 * query to the device through CloudEyeAPI, then opens the screen that edits the returned data.
 * Each successful send records a RequestParam in mRequestMap under its sequence number, tagged
 * with an opt code. ResponseThread polls for replies, claims the matching entry and routes the
 * payload by that opt to an On...Res method, which trims and decodes it and posts it to
 * RemoteFunctionHandler on the main thread. CheckRequestThread ages entries about once a second
 * and drops stale ones. Both threads run between onResume and onPause, and mLock4RequestMap is
 * held for every access to mRequestMap.
 */
package com.ml.saxxon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.ml.saxxon.BaseActivity;
import com.ml.saxxon.R;
import com.ml.saxxon.adapter.RemoteFunctionAdapter;
import com.ml.saxxon.application.CloudEyeAPP;
import com.ml.saxxon.model.Body;
import com.ml.saxxon.model.EncodeCapability;
import com.ml.saxxon.model.FaceLibList;
import com.ml.saxxon.model.GetFaceLib;
import com.ml.saxxon.model.GetFaceLibRes;
import com.ml.saxxon.model.GetPush;
import com.ml.saxxon.model.Header;
import com.ml.saxxon.model.RecordConfig;
import com.ml.saxxon.model.RequestParam;
import com.ml.saxxon.model.RequestTranControl;
import com.ml.saxxon.model.Responsev24TranControl;
import com.ml.saxxon.model.Responsev2Param;
import com.ml.saxxon.model.TranControlParam;
import com.ml.saxxon.smartconfig.CounterWireActivity;
import com.ml.saxxon.smartconfig.DetectAbsentActivity;
import com.ml.saxxon.smartconfig.DetectRegionActivity;
import com.ml.saxxon.smartconfig.RetrogradeActivity;
import com.ml.saxxon.smartconfig.SmartAbilityParam;
import com.ml.saxxon.smartconfig.TransControlV4Param;
import com.ml.saxxon.utils.AppUtil;
import com.p2p.cloudclientsdk.CloudEyeAPI;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 远程功能配置
 */
public class RemoteFunctionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView mListView;
    ImageView mBackImageView;
    /**
     * Channel count from the launching intent's "ChanNum" extra. It is only forwarded to the
     * encode and record screens; the requests themselves are sent for channel 1.
     */
    int mChanNum = 0;

    /**
     * Device UID from the "DevUid" extra. It keys CloudEyeAPP.mLoginMap, getUserId and the face
     * library cache, and it goes into every extra handed to child screens.
     */
    String mCurUid = null;
    /**
     * Run flags for the two worker loops. stopResponseThread clears them, and each worker checks
     * its flag once per pass; volatile makes the main thread's write visible to the workers.
     */
    volatile boolean mResposeThreadFlag = false;
    volatile boolean mCheckResponseThreadFlag = false;
    /**
     * Exit flags, set by each worker as its last act. They start true so that stopResponseThread
     * does not wait when no worker was ever started.
     */
    volatile boolean mResposeThreadExitFlag = true;
    volatile boolean mCheckResponseThreadExitFlag = true;
    /**
     * Null means no worker of that kind is running. startResponseThread only creates a worker when
     * its field is null, and stopResponseThread resets both fields to null.
     */
    ResponseThread mResponseThread = null;
    CheckRequestThread mCheckRequestThread = null;
    /**
     * Created during construction on the main thread, so its messages are handled there and it may
     * start activities and show toasts.
     */
    RemoteFunctionHandler mRemoteFunctionHandler = new RemoteFunctionHandler(this);
    /**
     * Pending requests, keyed by the decimal string of the sequence number that CloudEyeAPI wrote
     * into seqno[0]. An entry lives until its reply is claimed, CheckRequestThread expires it, or
     * stopResponseThread clears the map.
     */
    ConcurrentHashMap<String, RequestParam> mRequestMap = new ConcurrentHashMap<String, RequestParam>();
    /**
     * Function codes shown in the list. onItemClick switches on the code at the tapped position,
     * and handler message 1 appends codes 33 to 36. The list is replaced by the "FuncValue" extra
     * when extras are present.
     */
    ArrayList<Integer> mFuncValueList = new ArrayList<Integer>();
    /**
     * Built in init from mFuncValueList and refreshed after smart abilities are appended.
     */
    RemoteFunctionAdapter adapter = null;

    /**
     * Fair lock taken around every read, write, sweep and clear of mRequestMap. It keeps
     * ResponseThread's get-then-remove from interleaving with CheckRequestThread's age-and-expire
     * pass.
     */
    private final ReentrantLock mLock4RequestMap = new ReentrantLock(true);
    /**
     * Set in onItemClick and read when face library data (message 0x331) arrives, to decide which
     * screen to open. After a face item is tapped, exactly one of the two is true.
     */
    boolean mClickFaceConfig = false;//点击开启人脸检测
    boolean mClickFaceInfoQuery = false;//点击查看人脸目录
    /**
     * Shared Gson instance, used for requests on the main thread and for replies on
     * ResponseThread.
     */
    Gson gson = new Gson();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        Bundle extras = null;

        // Extras are optional. Without them mCurUid stays null and mFuncValueList keeps its
        // initial empty list.
        if (intent != null) {
            extras = intent.getExtras();
        }

        if (extras != null) {
            mCurUid = extras.getString("DevUid");
            mChanNum = extras.getInt("ChanNum");
            mFuncValueList = extras.getIntegerArrayList("FuncValue");
        }

        setContentView(R.layout.remote_config_function);

        // init must run after setContentView because it looks up the list and back views.
        init();
    }

    public void init() {

        mListView = findViewById(R.id.function_lv);
        adapter = new RemoteFunctionAdapter(this, mFuncValueList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mBackImageView = findViewById(R.id.function_back);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Deferred by 500 ms on the handler, so the ability query runs on the main thread after
        // onResume has had time to start ResponseThread, which must be running to receive the
        // reply.
        mRemoteFunctionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only devices whose type in CloudEyeAPP.mLoginMap is 3 are asked for smart
                // abilities; the shared map is locked while it is read.
                synchronized (CloudEyeAPP.mLoginMap) {
                    int devType = CloudEyeAPP.mLoginMap.get(mCurUid).getDevType();

                    if (devType != 3) {
                        return;
                    }
                }

                // A user id of 0 is treated as offline and a retry toast is shown. Otherwise opt 1
                // queries "/SmartServer/Ability", and its reply becomes handler message 1.
                long userId = CloudEyeAPP.getUserId(mCurUid);

                if (userId == 0) {
                    AppUtil.showToast(getString(R.string.dev_offline_try_again_later));
                } else {
                    getSmartAttribute(userId, "/SmartServer/Ability", 1);
                }
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Workers start on every resume because onPause stops them and clears pending requests.
        startResponseThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Blocks the main thread until both workers leave their loops, then drops every pending
        // request. Replies to requests sent before the pause are therefore ignored.
        stopResponseThread();
        AppUtil.saveLog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rejects the tap when the function list is missing or empty, or when the position lies
        // past its size.
        if (mFuncValueList == null || mFuncValueList.size() <= 0
                || mFuncValueList.size() < position) {
            AppUtil.showToast(getString(R.string.invalid_func_describe));
            return;
        }

        // Every function needs a logged-in device; a user id of 0 stops here with a toast.
        long userId = CloudEyeAPP.getUserId(mCurUid);

        if (userId == 0) {
            AppUtil.showToast(getString(R.string.dev_offline_try_again_later));
            return;
        }

        // Codes without a case below, for example 5, do nothing.
        Integer value = mFuncValueList.get(position);
        switch (value) {
            case 1:
                // Each case only sends a request. The screen opens later, when ResponseThread
                // routes the reply to RemoteFunctionHandler.
                getGeneralConfig(userId, 2);
                break;
            case 2:
                getRemoteSysTime(userId, 3);
                break;
            case 3:
                // Asks for the encode capability of channel 1, stream type 1, with command 7.
                getEncodeCapability(userId, 7, 1, 1);
                break;
            case 4:
                getRecordConfig(userId, 6, 1);//获取录像配置请求
                break;
            case 6:
                // The flags record that face detection settings were tapped, so that message 0x331
                // opens FaceConfigActivity after a refresh.
                mClickFaceConfig = true;
                mClickFaceInfoQuery = false;
                if (CloudEyeAPP.mFaceLibListMap.get(mCurUid) == null) {
                    getFaceLib(userId, 0x110B);
                } else {
                    // The cached library is reused for up to 180000 ms. For example, a cache
                    // stamped at t and a tap at t + 200000 ms gives 200000 > 180000, so the
                    // library is fetched again and the screen opens from message 0x331 instead.
                    if ((System.currentTimeMillis() - CloudEyeAPP.mFaceLibListMap.get(mCurUid).getCurOptTime()) > 180000) {//3分钟更新一下人脸库信息
                        getFaceLib(userId, 0x110B);
                    } else {
                        Intent intent = new Intent(this, FaceConfigActivity.class);
                        intent.putExtra("DevUid", mCurUid);
                        startActivity(intent);
                    }
                }
                break;
            case 7:
                mClickFaceConfig = false;
                // Same freshness rule as code 6, but after a refresh message 0x331 opens
                // FaceInfoQueryActivity only if the library is not empty.
                mClickFaceInfoQuery = true;
                if (CloudEyeAPP.mFaceLibListMap.get(mCurUid) == null) {
                    getFaceLib(userId, 0x110B);
                } else {
                    if ((System.currentTimeMillis() - CloudEyeAPP.mFaceLibListMap.get(mCurUid).getCurOptTime()) > 180000) {//3分钟更新一下人脸库信息
                        getFaceLib(userId, 0x110B);
                    } else {
                        Intent intent = new Intent(this, FaceInfoQueryActivity.class);
                        intent.putExtra("DevUid", mCurUid);
                        startActivity(intent);
                    }
                }
                break;
            case 8:
                // Push settings request. getPush sends this phone's IMEI and its push registration
                // id.
                getPush(userId, 0x1201);
                break;
            case 33:
                // Codes 33 to 36 each read one smart attribute. The third argument is the opt tag
                // that ResponseThread reuses as the handler message code, so 2 to 5 each open a
                // different editor.
                getSmartAttribute(userId, "/SmartServer/Attribute/CounterWire", 2);
                break;
            case 34:
                getSmartAttribute(userId, "/SmartServer/Attribute/DetectRegion", 3);
                break;
            case 35:
                getSmartAttribute(userId, "/SmartServer/Attribute/Retrograde", 4);
                break;
            case 36:
                getSmartAttribute(userId, "/SmartServer/Attribute/DetectAbsent", 5);
                break;
        }
    }

    public void startResponseThread() {
        LogUtils.i("startResponseThread begin");

        if (mResponseThread == null) {
            // Flags are set before the thread starts, so its first loop check sees true and a stop
            // issued right afterwards waits for it.
            mResposeThreadFlag = true;
            mResposeThreadExitFlag = false;
            mResponseThread = new ResponseThread();
            new Thread(mResponseThread).start();
        }

        if (mCheckRequestThread == null) {
            mCheckResponseThreadFlag = true;
            mCheckResponseThreadExitFlag = false;
            mCheckRequestThread = new CheckRequestThread();
            new Thread(mCheckRequestThread).start();
        }

        LogUtils.i("startResponseThread end");
    }

    public void stopResponseThread() {
        LogUtils.i("stopResponseThread begin");
        mResposeThreadFlag = false;
        mCheckResponseThreadFlag = false;

        // Polls every 40 ms until ResponseThread sets its exit flag. The loop checks its run flag
        // only between GetResponse calls, so this waits for the current poll to return.
        while (!mResposeThreadExitFlag) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // CheckRequestThread sleeps 1000 ms per pass, so this wait can last about a second.
        while (!mCheckResponseThreadExitFlag) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // With both workers gone, the state is reset so the next startResponseThread creates new
        // workers, and the pending map is emptied under the lock.
        mResposeThreadFlag = false;
        mCheckResponseThreadFlag = false;
        mResposeThreadExitFlag = true;
        mCheckResponseThreadExitFlag = true;
        mResponseThread = null;
        mCheckRequestThread = null;
        mLock4RequestMap.lock();
        mRequestMap.clear();
        mLock4RequestMap.unlock();
        LogUtils.i("stopResponseThread end");
    }

    //获取通用配置请求
    public boolean getGeneralConfig(long usrId, int cmd) {
        // Returns true only when CloudEyeAPI.TranControl accepted the request and a pending entry
        // was stored. onItemClick does not read the result.
        boolean ret = false;
        // One-element array that TranControl fills with the sequence number the reply will carry
        // in its header.
        int[] seqno = new int[1];

        Header header = new Header();
        Body body = new Body();

        header.setCmd(cmd);

        RequestTranControl requestTranControl = new RequestTranControl();
        requestTranControl.setHeader(header);
        requestTranControl.setBody(body);

        // The command JSON is Base64-encoded and wrapped in a TranControlParam whose data size is
        // the encoded length. The wrapper is then serialized again to form the string handed to
        // the SDK.
        String string4ReqeustTranCtrl = gson.toJson(requestTranControl);
        String string4Base64 = AppUtil.Base64Encode(string4ReqeustTranCtrl);

        TranControlParam tranControlParam = new TranControlParam();

        tranControlParam.setDataSize(string4Base64.length());
        tranControlParam.setBinaryData(string4Base64);

        String string4Request = gson.toJson(tranControlParam);
        int result = CloudEyeAPI.TranControl(usrId, string4Request, seqno);

        // A result of 0 means failure. The SDK's last error goes to crash reporting and the log,
        // and no pending entry is stored.
        if (result == 0) {
            CrashReport.postCatchedException(new Exception(AppUtil.getTopStackInfo() + "=getGeneralConfig=" + CloudEyeAPI.GetLastError() + "][" + mCurUid + "][" + cmd + "][" + usrId));
            LogUtils.e(AppUtil.getTopStackInfo() + "=getGeneralConfig=][" + mCurUid + "][" + cmd + "][" + usrId);
        } else {
            RequestParam requestParam = new RequestParam();
            // Opt 0x0b tags this entry so that ResponseThread sends its reply to
            // OnGeneralConfigRes. Time 0 starts the age counter that CheckRequestThread
            // increments.
            requestParam.setOpt(0x0b);
            requestParam.setChannel(0);
            requestParam.setStreamType(0);
            requestParam.setSeqno(seqno[0]);
            requestParam.setCtrlCmd(cmd);
            requestParam.setCtrlParam(0);
            requestParam.setScreenStatus(0);
            requestParam.setTime(0);
            // Keyed by the decimal string of the sequence number, which is the same form
            // ResponseThread builds from the reply header.
            String seqno_string = String.valueOf(seqno[0]);
            mLock4RequestMap.lock();
            mRequestMap.put(seqno_string, requestParam);
            mLock4RequestMap.unlock();
            ret = true;
        }
        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //获取远程系统时区和时间
    public boolean getRemoteSysTime(long usrId, int cmd) {
        boolean ret = false;
        int[] seqno = new int[1];

        Header header = new Header();
        Body body = new Body();

        // Same send path as getGeneralConfig, with an empty body and the caller's command in the
        // header.
        header.setCmd(cmd);

        RequestTranControl requestTranControl = new RequestTranControl();
        requestTranControl.setHeader(header);
        requestTranControl.setBody(body);

        String string4ReqeustTranCtrl = gson.toJson(requestTranControl);
        String string4Base64 = AppUtil.Base64Encode(string4ReqeustTranCtrl);

        TranControlParam tranControlParam = new TranControlParam();

        tranControlParam.setDataSize(string4Base64.length());
        tranControlParam.setBinaryData(string4Base64);

        String string4Request = gson.toJson(tranControlParam);

        int result = CloudEyeAPI.TranControl(usrId, string4Request, seqno);

        if (result == 0) {
            CrashReport.postCatchedException(new Exception(AppUtil.getTopStackInfo() + "=getRemoteSysTime=" + CloudEyeAPI.GetLastError() + "][" + mCurUid + "][" + cmd + "][" + usrId));
            LogUtils.e(AppUtil.getTopStackInfo() + "=getRemoteSysTime=][" + mCurUid + "][" + cmd + "][" + usrId);
        } else {
            RequestParam requestParam = new RequestParam();
            // Opt 0x0c routes the reply to OnSystemTimeRes.
            requestParam.setOpt(0x0c);
            requestParam.setChannel(0);
            requestParam.setStreamType(0);
            requestParam.setSeqno(seqno[0]);
            requestParam.setCtrlCmd(cmd);
            requestParam.setCtrlParam(0);
            requestParam.setScreenStatus(0);
            requestParam.setTime(0);
            String seqno_string = String.valueOf(seqno[0]);
            mLock4RequestMap.lock();
            mRequestMap.put(seqno_string, requestParam);
            mLock4RequestMap.unlock();
            ret = true;
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //获取录像配置请求
    public boolean getRecordConfig(long usrId, int cmd, int channelNum) {
        boolean ret = false;
        int[] seqno = new int[1];

        RecordConfig recordConfig = new RecordConfig();
        RecordConfig.HeaderBean headerBean = new RecordConfig.HeaderBean();
        RecordConfig.BodyBean bodyBean = new RecordConfig.BodyBean();

        headerBean.setCmd(cmd);
        // The channel goes into the request body and is also recorded in the pending entry.
        bodyBean.setChannel(channelNum);

        recordConfig.setHeader(headerBean);
        recordConfig.setBody(bodyBean);

        String string4ReqeustTranCtrl = gson.toJson(recordConfig);
        String string4Base64 = AppUtil.Base64Encode(string4ReqeustTranCtrl);

        TranControlParam tranControlParam = new TranControlParam();

        tranControlParam.setDataSize(string4Base64.length());
        tranControlParam.setBinaryData(string4Base64);

        String string4Request = gson.toJson(tranControlParam);
        int result = CloudEyeAPI.TranControl(usrId, string4Request, seqno);

        if (result == 0) {
            CrashReport.postCatchedException(new Exception(AppUtil.getTopStackInfo() + "=getRecordConfig=" + CloudEyeAPI.GetLastError() + "][" + mCurUid + "][" + cmd + "][" + usrId));
            LogUtils.e(AppUtil.getTopStackInfo() + "=getRecordConfig=][" + mCurUid + "][" + cmd + "][" + usrId);
        } else {
            RequestParam requestParam = new RequestParam();
            // Opt 0x0f routes the reply to OnRecordConfigRes.
            requestParam.setOpt(0x0f);
            requestParam.setChannel(channelNum);
            requestParam.setStreamType(0);
            requestParam.setSeqno(seqno[0]);
            requestParam.setCtrlCmd(cmd);
            requestParam.setCtrlParam(0);
            requestParam.setScreenStatus(0);
            requestParam.setTime(0);
            String seqno_string = String.valueOf(seqno[0]);
            mLock4RequestMap.lock();
            mRequestMap.put(seqno_string, requestParam);
            mLock4RequestMap.unlock();
            ret = true;
        }

        return ret;
    }

    /////////////////////////////////////////////////////////////////////////
    //获取编码能力
    public boolean getEncodeCapability(long usrId, int cmd, int channelNum, int streamType) {
        boolean ret = false;
        int[] seqno = new int[1];

        EncodeCapability encodeCapability = new EncodeCapability();
        EncodeCapability.HeaderBean headerBean = new EncodeCapability.HeaderBean();
        EncodeCapability.BodyBean bodyBean = new EncodeCapability.BodyBean();

        headerBean.setCmd(cmd);
        // Both channel and stream type are sent in the body and echoed in the pending entry. Its
        // opt 0x0d routes the reply to OnEncodeCapabilityRes.
        bodyBean.setChannel(channelNum);
        bodyBean.setStreamType(streamType);

        encodeCapability.setHeader(headerBean);
        encodeCapability.setBody(bodyBean);

        String string4ReqeustTranCtrl = gson.toJson(encodeCapability);
        String string4Base64 = AppUtil.Base64Encode(string4ReqeustTranCtrl);

        TranControlParam tranControlParam = new TranControlParam();

        tranControlParam.setDataSize(string4Base64.length());
        tranControlParam.setBinaryData(string4Base64);

        String string4Request = gson.toJson(tranControlParam);
        int result = CloudEyeAPI.TranControl(usrId, string4Request, seqno);

        if (result == 0) {
            CrashReport.postCatchedException(new Exception(AppUtil.getTopStackInfo() + "=getEncodeCapability=" + CloudEyeAPI.GetLastError() + "][" + mCurUid + "][" + cmd + "][" + usrId));
            LogUtils.e(AppUtil.getTopStackInfo() + "=getEncodeCapability=][" + mCurUid + "][" + cmd + "][" + usrId);
        } else {
            RequestParam requestParam = new RequestParam();
            requestParam.setOpt(0x0d);
            requestParam.setChannel(channelNum);
            requestParam.setStreamType(streamType);
            requestParam.setSeqno(seqno[0]);
            requestParam.setCtrlCmd(cmd);
            requestParam.setCtrlParam(0);
            requestParam.setScreenStatus(0);
            requestParam.setTime(0);
            String seqno_string = String.valueOf(seqno[0]);
            mLock4RequestMap.lock();
            mRequestMap.put(seqno_string, requestParam);
            mLock4RequestMap.unlock();
            ret = true;
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //获取人脸库信息
    public boolean getFaceLib(long usrId, int cmd) {
        boolean ret = false;
        int[] seqno = new int[1];

        GetFaceLib getFaceLib = new GetFaceLib();
        GetFaceLib.HeaderBean headerBean = new GetFaceLib.HeaderBean();
        GetFaceLib.BodyBean bodyBean = new GetFaceLib.BodyBean();

        headerBean.setCmd(cmd);

        getFaceLib.setHeader(headerBean);
        getFaceLib.setBody(bodyBean);

        String string4ReqeustTranCtrl = gson.toJson(getFaceLib);
        String string4Base64 = AppUtil.Base64Encode(string4ReqeustTranCtrl);

        TranControlParam tranControlParam = new TranControlParam();

        tranControlParam.setDataSize(string4Base64.length());
        tranControlParam.setBinaryData(string4Base64);

        String string4Request = gson.toJson(tranControlParam);
        // Face library queries go through TranControlv2 rather than TranControl. Their replies are
        // accepted only with command 40983.
        int result = CloudEyeAPI.TranControlv2(usrId, string4Request, seqno);

        if (result == 0) {
            CrashReport.postCatchedException(new Exception(AppUtil.getTopStackInfo() + "=getFaceLib=" + CloudEyeAPI.GetLastError() + "][" + mCurUid + "][" + cmd + "][" + usrId));
            LogUtils.e(AppUtil.getTopStackInfo() + "=getFaceLib=][" + mCurUid + "][" + cmd + "][" + usrId);
        } else {
            RequestParam requestParam = new RequestParam();
            // Opt 0x19 routes the reply to OnFaceLibRes.
            requestParam.setOpt(0x19);
            requestParam.setChannel(0);
            requestParam.setStreamType(0);
            requestParam.setSeqno(seqno[0]);
            requestParam.setCtrlCmd(cmd);
            requestParam.setCtrlParam(0);
            requestParam.setScreenStatus(0);
            requestParam.setTime(0);
            String seqno_string = String.valueOf(seqno[0]);
            mLock4RequestMap.lock();
            mRequestMap.put(seqno_string, requestParam);
            mLock4RequestMap.unlock();
            ret = true;
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //处理通用配置返回结果
    public void OnGeneralConfigRes(String response_string) {
        // Runs on ResponseThread. A reply without a param, without data, or with a size out of
        // range is dropped without telling the user.
        Responsev24TranControl responsev2TranControl = gson.fromJson(response_string, Responsev24TranControl.class);

        if (responsev2TranControl == null || responsev2TranControl.getParam() == null) {
            return;
        }

        String string4BinaryData = responsev2TranControl.getParam().getBinaryData();
        int size4BinaryData = responsev2TranControl.getParam().getDataSize();

        // The size must lie between 1 and the string length. For example, binaryData of 12
        // characters with dataSize 8 keeps the first 8 characters, while dataSize 13 drops the
        // reply.
        if (string4BinaryData == null || size4BinaryData <= 0 || size4BinaryData > string4BinaryData.length()) {
            return;
        }

        string4BinaryData = string4BinaryData.substring(0, size4BinaryData);

        Message message = new Message();
        message.what = 0xd5;
        // The decoded text goes to the main thread as message 0xd5, which opens
        // GeneralConfigActivity with it.
        message.obj = AppUtil.Base64Decode(string4BinaryData);

        mRemoteFunctionHandler.sendMessage(message);
    }

    ///////////////////////////////////////////////////////////////////////////
    //处理系统时间返回结果
    public void OnSystemTimeRes(String response_string) {
        Responsev24TranControl responsev2TranControl = gson.fromJson(response_string, Responsev24TranControl.class);

        if (responsev2TranControl == null || responsev2TranControl.getParam() == null) {
            return;
        }

        String string4BinaryData = responsev2TranControl.getParam().getBinaryData();
        int size4BinaryData = responsev2TranControl.getParam().getDataSize();

        if (string4BinaryData == null || size4BinaryData <= 0 || size4BinaryData > string4BinaryData.length()) {
            return;
        }

        string4BinaryData = string4BinaryData.substring(0, size4BinaryData);

        Message message = new Message();
        message.what = 0xd6;
        // Message 0xd6 hands the decoded text to TimeConfigActivity.
        message.obj = AppUtil.Base64Decode(string4BinaryData);

        mRemoteFunctionHandler.sendMessage(message);
    }

    ///////////////////////////////////////////////////////////////////////////
    //处理录像配置返回结果
    public void OnRecordConfigRes(String response_string) {
        Responsev24TranControl responsev2TranControl = gson.fromJson(response_string, Responsev24TranControl.class);

        if (responsev2TranControl == null || responsev2TranControl.getParam() == null) {
            return;
        }

        String string4BinaryData = responsev2TranControl.getParam().getBinaryData();
        int size4BinaryData = responsev2TranControl.getParam().getDataSize();

        if (string4BinaryData == null || size4BinaryData <= 0 || size4BinaryData > string4BinaryData.length()) {
            return;
        }

        string4BinaryData = string4BinaryData.substring(0, size4BinaryData);

        Message message = new Message();
        // Message 0xd9 hands the decoded text to RecordConfigActivity along with the channel
        // count.
        message.what = 0xd9;
        message.obj = AppUtil.Base64Decode(string4BinaryData);

        mRemoteFunctionHandler.sendMessage(message);
    }

    ///////////////////////////////////////////////////////////////////////////
    //处理编码能力返回结果
    public void OnEncodeCapabilityRes(String response_string) {
        Responsev24TranControl responsev2TranControl = gson.fromJson(response_string, Responsev24TranControl.class);

        if (responsev2TranControl == null || responsev2TranControl.getParam() == null) {
            return;
        }

        String string4BinaryData = responsev2TranControl.getParam().getBinaryData();
        int size4BinaryData = responsev2TranControl.getParam().getDataSize();

        if (string4BinaryData == null || size4BinaryData <= 0 || size4BinaryData > string4BinaryData.length()) {
            return;
        }

        string4BinaryData = string4BinaryData.substring(0, size4BinaryData);
        Message message = new Message();
        // Message 0xd7 hands the decoded text to ChannelEncodeActivity along with the channel
        // count.
        message.what = 0xd7;
        message.obj = AppUtil.Base64Decode(string4BinaryData);

        mRemoteFunctionHandler.sendMessage(message);
    }

    ///////////////////////////////////////////////////////////////////////////
    //处理人脸库信息返回结果
    public void OnFaceLibRes(String response_string) {
        Responsev24TranControl responsev2TranControl = gson.fromJson(response_string, Responsev24TranControl.class);

        if (responsev2TranControl == null || responsev2TranControl.getParam() == null) {
            // Unlike the configuration handlers, a missing param or a bad size posts 0x330, so the
            // user sees a failure toast.
            mRemoteFunctionHandler.sendEmptyMessage(0x330);
            return;
        }

        String string4BinaryData = responsev2TranControl.getParam().getBinaryData();
        int size4BinaryData = responsev2TranControl.getParam().getDataSize();

        if (string4BinaryData != null && size4BinaryData > 0 && size4BinaryData <= string4BinaryData.length()) {
            string4BinaryData = string4BinaryData.substring(0, size4BinaryData);

            Message message = new Message();
            message.what = 0x331;
            // Message 0x331 carries the decoded library to the main thread, where it updates the
            // shared cache before any screen opens.
            message.obj = AppUtil.Base64Decode(string4BinaryData);

            mRemoteFunctionHandler.sendMessage(message);
        } else {
            mRemoteFunctionHandler.sendEmptyMessage(0x330);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //获取通知配置
    public boolean getPush(long usrId, int cmd) {
        boolean ret = false;
        int[] seqno = new int[1];

        GetPush getPush = new GetPush();
        GetPush.HeaderBean headerBean = new GetPush.HeaderBean();
        GetPush.BodyBean bodyBean = new GetPush.BodyBean();

        headerBean.setCmd(cmd);
        // The body identifies this phone by its IMEI and by its JPush registration id.
        bodyBean.setIMEI(AppUtil.getIMEI());
        bodyBean.setRegId(JPushInterface.getRegistrationID(CloudEyeAPP.getInstance()));

        getPush.setHeader(headerBean);
        getPush.setBody(bodyBean);

        String string4ReqeustTranCtrl = gson.toJson(getPush);
        String string4Base64 = AppUtil.Base64Encode(string4ReqeustTranCtrl);

        TranControlParam tranControlParam = new TranControlParam();

        tranControlParam.setDataSize(string4Base64.length());
        tranControlParam.setBinaryData(string4Base64);

        String string4Request = gson.toJson(tranControlParam);
        int result = CloudEyeAPI.TranControl(usrId, string4Request, seqno);

        if (result == 0) {
            CrashReport.postCatchedException(new Exception(AppUtil.getTopStackInfo() + "=getPush=" + CloudEyeAPI.GetLastError() + "][" + mCurUid + "][" + cmd + "][" + usrId));
            LogUtils.e(AppUtil.getTopStackInfo() + "=getPush=][" + mCurUid + "][" + cmd + "][" + usrId);
        } else {
            RequestParam requestParam = new RequestParam();
            // Opt 0x23 routes the reply to OnGetPushRes.
            requestParam.setOpt(0x23);
            requestParam.setChannel(0);
            requestParam.setStreamType(0);
            requestParam.setSeqno(seqno[0]);
            requestParam.setCtrlCmd(cmd);
            requestParam.setCtrlParam(0);
            requestParam.setScreenStatus(0);
            requestParam.setTime(0);
            String seqno_string = String.valueOf(seqno[0]);
            mLock4RequestMap.lock();
            mRequestMap.put(seqno_string, requestParam);
            mLock4RequestMap.unlock();
            ret = true;
        }
        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //处理获取通知配置返回结果
    public void OnGetPushRes(String response_string) {
        Responsev24TranControl responsev2TranControl = gson.fromJson(response_string, Responsev24TranControl.class);
        if (responsev2TranControl == null || responsev2TranControl.getParam() == null) {
            // Failures post 0x367, which shows a toast. Success posts 0x366 with the decoded data
            // for SetPushActivity.
            mRemoteFunctionHandler.sendEmptyMessage(0x367);
            return;
        }

        String string4BinaryData = responsev2TranControl.getParam().getBinaryData();
        int size4BinaryData = responsev2TranControl.getParam().getDataSize();

        if (string4BinaryData != null && size4BinaryData > 0 && size4BinaryData <= string4BinaryData.length()) {
            string4BinaryData = string4BinaryData.substring(0, size4BinaryData);

            Message message = new Message();
            message.what = 0x366;
            message.obj = AppUtil.Base64Decode(string4BinaryData);

            mRemoteFunctionHandler.sendMessage(message);
        } else {
            mRemoteFunctionHandler.sendEmptyMessage(0x367);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //智能支持能力
    public boolean getSmartAttribute(long usrId, String urldata, int requstOpt) {
        boolean ret = false;
        int[] seqno = new int[1];

        // Smart queries use TranControlv4. The request names a URL path with its length and
        // carries no binary body, so no Base64 wrapping is done here.
        TransControlV4Param tranControlParam = new TransControlV4Param();
        tranControlParam.setOpt(1);
        tranControlParam.setUrlSize(urldata.length());
        tranControlParam.setUrlData(urldata);
        tranControlParam.setBinarySize(0);

        String string4Request = gson.toJson(tranControlParam);
        LogUtils.e("==string4Request====" + string4Request);
        int result = CloudEyeAPI.TranControlv4(usrId, string4Request, seqno);
        // Unlike the other senders, a failure is only logged, and the method returns false.
        if (result == 0) {
            LogUtils.e("==string4Request==111==" + CloudEyeAPI.GetLastError());
        } else {
            ret = true;
            // Only opt and sequence number are set on the pending entry. The opt, 1 to 5, later
            // doubles as the handler message code.
            RequestParam requestParam = new RequestParam();
            requestParam.setOpt(requstOpt);
            requestParam.setSeqno(seqno[0]);

            String seqno_string = String.valueOf(seqno[0]);

            mLock4RequestMap.lock();
            mRequestMap.put(seqno_string, requestParam);
            mLock4RequestMap.unlock();
        }

        return ret;
    }

    //处理智能化返回结果
    public void OnGetSmartAttributeRes(String response_string, int what) {
        // The what argument is the request's opt, 1 to 5, and becomes the message code unchanged.
        Responsev24TranControl responsev2TranControl = gson.fromJson(response_string, Responsev24TranControl.class);

        if (responsev2TranControl == null || responsev2TranControl.getParam() == null) {
            return;
        }

        String string4BinaryData = responsev2TranControl.getParam().getBinaryData();
        int size4BinaryData = responsev2TranControl.getParam().getDataSize();
        if (string4BinaryData == null || size4BinaryData <= 0 || size4BinaryData > string4BinaryData.length()) {
            return;
        }

        string4BinaryData = string4BinaryData.substring(0, size4BinaryData);

        Message message = mRemoteFunctionHandler.obtainMessage();
        message.what = what;
        // The trimmed string is posted as it is, without the Base64 decoding the other response
        // handlers apply.
        message.obj = string4BinaryData;

        mRemoteFunctionHandler.sendMessage(message);
    }

    /**
     * Worker that drains device replies while mResposeThreadFlag is set and dispatches each one to
     * the response method chosen by its pending request's opt.
     */
    public class ResponseThread implements Runnable {

        @Override
        public void run() {
            while (mResposeThreadFlag) {
                // Polls the SDK with argument 40. A null or empty string means nothing arrived,
                // and the loop checks its flag again.
                String response_string = CloudEyeAPI.GetResponse(40);

                if (response_string == null || TextUtils.isEmpty(response_string)) {
                    continue;
                }

                // Only the header's sequence number, result and command are read here; the full
                // string is passed on to the chosen response method.
                Responsev2Param responsev2Param = gson.fromJson(response_string, Responsev2Param.class);

                int seqno = responsev2Param.getHeader().getSeqNo();
                int result = responsev2Param.getHeader().getResult();

                int cmd = responsev2Param.getHeader().getCmd();
                String seqno_string = String.valueOf(seqno);

                // Lookup and removal happen under one lock hold, so each sequence number is
                // dispatched at most once and never after CheckRequestThread has expired it.
                // Replies with no pending entry are skipped.
                mLock4RequestMap.lock();
                RequestParam requestParam = mRequestMap.get(seqno_string);

                if (requestParam == null) {
                    mLock4RequestMap.unlock();
                    continue;
                }

                mRequestMap.remove(seqno_string);
                mLock4RequestMap.unlock();
                // Each opt accepts its reply only when the result is 0 and the command matches:
                // 40985 for smart queries, 40983 for the face library, and 40979 for the rest.
                // Otherwise the reply is only logged, and the request is still consumed.
                switch (requestParam.getOpt()) {

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:

                        LogUtils.e(AppUtil.getTopStackInfo() + "GetSmart_Ability Result[" + result + ":" + cmd + response_string + "]");
                        if (result == 0x0 && cmd == 40985) {
                            OnGetSmartAttributeRes(response_string, requestParam.getOpt());
                        }
                        break;

                    case 0x0b:
                        LogUtils.e(AppUtil.getTopStackInfo() + "GetGeneralConfig Result[" + result + ":" + cmd + response_string + "]");
                        if (result == 0x0 && cmd == 40979) {
                            OnGeneralConfigRes(response_string);
                        }
                        break;

                    case 0x0c:
                        LogUtils.e(AppUtil.getTopStackInfo() + "GetSystemConfig Result[" + result + ":" + cmd + response_string + "]");
                        if (result == 0x0 && cmd == 40979) {
                            OnSystemTimeRes(response_string);
                        }
                        break;

                    case 0x0d:
                        LogUtils.e(AppUtil.getTopStackInfo() + "GetEncodeCapability Result[" + result + ":" + cmd + response_string + "]");
                        if (result == 0x0 && cmd == 40979) {
                            OnEncodeCapabilityRes(response_string);
                        }
                        break;

                    case 0x0f:
                        LogUtils.e(AppUtil.getTopStackInfo() + "GetEncodeCapability Result[" + result + ":" + cmd + response_string + "]");
                        if (result == 0x0 && cmd == 40979) {
                            OnRecordConfigRes(response_string);
                        }
                        break;

                    case 0x19:
                        LogUtils.e(AppUtil.getTopStackInfo() + "QueryFacelib Result[" + result + ":" + cmd + "===" + response_string + "]");
                        if (result == 0x0 && cmd == 40983) {
                            OnFaceLibRes(response_string);
                        }
                        break;

                    case 0x23:
                        LogUtils.e(AppUtil.getTopStackInfo() + "getpush Result[" + result + ":" + cmd + "===" + response_string + "]");
                        if (result == 0x0 && cmd == 40979) {
                            OnGetPushRes(response_string);
                        }
                        break;

                }

            }

            // Set after the loop ends so that stopResponseThread can stop waiting.
            mResposeThreadExitFlag = true;
        }

    }


    /**
     * Expires pending requests. Each pass adds one to every entry's time, removes entries already
     * above 45, then sleeps 1000 ms.
     */
    public class CheckRequestThread implements Runnable {

        @Override
        public void run() {
            while (mCheckResponseThreadFlag) {
                // Entries to drop are collected during the scan and removed after it.
                ConcurrentHashMap<String, RequestParam> invalid_request_map = new ConcurrentHashMap<String, RequestParam>();
                mLock4RequestMap.lock();
                for (Map.Entry<String, RequestParam> entry : mRequestMap.entrySet()) {
                    String seqno_string = entry.getKey();
                    RequestParam requestParam = entry.getValue();
                    int curTime = requestParam.getTime();
                    // An entry stored with time 0 reaches 46 after 46 passes and is removed on the
                    // 47th, roughly 46 seconds after it was sent. A reply arriving later finds no
                    // entry and is ignored.
                    if (curTime > 45) {
                        invalid_request_map.put(seqno_string, requestParam);
                        continue;
                    }
                    requestParam.setTime(curTime + 1);
                    // replace writes the same object back under its key after its time is bumped.
                    mRequestMap.replace(seqno_string, requestParam);
                }

                for (Map.Entry<String, RequestParam> entry : invalid_request_map.entrySet()) {
                    mRequestMap.remove(entry.getKey());
                }

                mLock4RequestMap.unlock();

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Set after the loop ends so that stopResponseThread can stop waiting.
            mCheckResponseThreadExitFlag = true;
        }
    }

    /**
     * Runs on the main thread and turns the message codes posted by the response methods into
     * screen launches, toasts and face library cache updates.
     */
    private class RemoteFunctionHandler extends Handler {
        private final WeakReference<RemoteFunctionActivity> remoteFunctionActivity;

        public RemoteFunctionHandler(RemoteFunctionActivity activity) {
            remoteFunctionActivity = new WeakReference<RemoteFunctionActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle bundle;
            switch (message.what) {
                // Configuration payloads reach the next screen as strings, under a key named for
                // the data. Messages 2 to 5 below use the key "Uid" for the device instead of
                // "DevUid".
                case 0xd5:  //通用配置跳转页面
                    Intent generalConfigIntent = new Intent(RemoteFunctionActivity.this, GeneralConfigActivity.class);
                    bundle = new Bundle();
                    bundle.putString("DevUid", mCurUid);
                    bundle.putString("GeneralConfig", message.obj.toString());
                    generalConfigIntent.putExtras(bundle);
                    startActivity(generalConfigIntent);
                    break;

                case 0xd6:  //系统时间跳转页面
                    Intent timeConfigIntent = new Intent(RemoteFunctionActivity.this, TimeConfigActivity.class);
                    bundle = new Bundle();
                    bundle.putString("DevUid", mCurUid);
                    bundle.putString("SystemTime", message.obj.toString());
                    timeConfigIntent.putExtras(bundle);
                    startActivity(timeConfigIntent);
                    break;

                case 0xd7://编码能力跳转页面
                    Intent channelEncodeIntent = new Intent(RemoteFunctionActivity.this, ChannelEncodeActivity.class);
                    bundle = new Bundle();
                    bundle.putString("DevUid", mCurUid);
                    // Encode and record screens also get the channel count that came with the
                    // launching intent.
                    bundle.putInt("ChanNum", mChanNum);
                    bundle.putString("Capability", message.obj.toString());
                    channelEncodeIntent.putExtras(bundle);
                    startActivity(channelEncodeIntent);
                    break;

                case 0xd9://录像配置跳转页面
                    Intent recordConfigIntent = new Intent(RemoteFunctionActivity.this, RecordConfigActivity.class);
                    bundle = new Bundle();
                    bundle.putString("DevUid", mCurUid);
                    bundle.putInt("ChanNum", mChanNum);
                    bundle.putString("RecordConfig", message.obj.toString());
                    recordConfigIntent.putExtras(bundle);
                    startActivity(recordConfigIntent);
                    break;

                case 0x330:
                    AppUtil.showToast(getString(R.string.face_lib_get_failed));
                    break;

                case 0x331: {
                    // The cached face library for mCurUid is updated only when the body and its
                    // engine item list are present. It is stamped with the current time that
                    // onItemClick checks for freshness.
                    GetFaceLibRes getFaceLibRes = gson.fromJson(message.obj.toString(), GetFaceLibRes.class);
                    if (getFaceLibRes != null) {
                        if (getFaceLibRes.getBody() != null && getFaceLibRes.getBody().getEngineItems() != null) {
                            // Locked on the shared map while the entry is checked and written. An
                            // existing entry is updated in place; otherwise a new one is added.
                            synchronized (CloudEyeAPP.mFaceLibListMap) {
                                FaceLibList faceLibList = CloudEyeAPP.mFaceLibListMap.get(mCurUid);
                                if (faceLibList != null) {
                                    faceLibList.setCurOptTime(System.currentTimeMillis());
                                    faceLibList.setLists(getFaceLibRes.getBody().getEngineItems());
                                    CloudEyeAPP.mFaceLibListMap.replace(mCurUid, faceLibList);
                                } else {
                                    FaceLibList newFaceLibList = new FaceLibList();
                                    newFaceLibList.setCurOptTime(System.currentTimeMillis());
                                    newFaceLibList.setLists(getFaceLibRes.getBody().getEngineItems());
                                    CloudEyeAPP.mFaceLibListMap.put(mCurUid, newFaceLibList);
                                }
                            }
                        }
                    }

                    // This test is on this device's own cached list, so an empty face library
                    // (EngineItems []) is reported as empty.
                    if (CloudEyeAPP.mFaceLibListMap.get(mCurUid) != null && CloudEyeAPP.mFaceLibListMap.get(mCurUid).getLists().size() > 0) {
                        // When the library has entries, only a tap on the face directory (code 7)
                        // opens FaceInfoQueryActivity here.
                        if (mClickFaceInfoQuery) {
                            Intent faceInfoQueryIntent = new Intent(RemoteFunctionActivity.this, FaceInfoQueryActivity.class);
                            faceInfoQueryIntent.putExtra("DevUid", mCurUid);
                            startActivity(faceInfoQueryIntent);
                        }
                    } else {
                        //判断人脸库是不是为空
                        AppUtil.showToast(getString(R.string.face_lib_not_exist_please_add_first));
                    }

                    if (mClickFaceConfig) {
                        //打开人脸检测，有没有人脸库都可以点的
                        Intent faceConfigIntent = new Intent(RemoteFunctionActivity.this, FaceConfigActivity.class);
                        faceConfigIntent.putExtra("DevUid", mCurUid);
                        startActivity(faceConfigIntent);
                    }
                }
                break;

                case 0x366://推送配置跳转页面
                    Intent setPushIntent = new Intent(RemoteFunctionActivity.this, SetPushActivity.class);
                    bundle = new Bundle();
                    bundle.putString("DevUid", mCurUid);
                    bundle.putString("Getpush", message.obj.toString());
                    setPushIntent.putExtras(bundle);
                    startActivity(setPushIntent);
                    break;

                case 0x367:
                    AppUtil.showToast(getString(R.string.notice_config_failed));
                    break;

                case 1: //智能化的支持能力
                    LogUtils.e("=====mmmsss==" + message.obj.toString());
                    // Appends a function code for each ability name the device lists whose
                    // version, read from a fixed position in the version list, is high enough.
                    // CounterWire at index 0 >= 1 adds 33, ElectronicFence at index 1 >= 2 adds
                    // 34, Retrograde at index 2 >= 1 adds 35, and DetectAbsent at index 3 >= 1
                    // adds 36.
                    SmartAbilityParam smartAbility = gson.fromJson(message.obj.toString(), SmartAbilityParam.class);
                    if (smartAbility != null && smartAbility.getAbilityList() != null && smartAbility.getAbilityVersionList() != null) {
                        // For example, abilities [CounterWire, Retrograde] with versions [1, 0, 1]
                        // add 33 and 35. ElectronicFence with versions [1, 1] adds nothing,
                        // because index 1 holds 1.
                        for (int i = 0; i < smartAbility.getAbilityList().size(); i++) {
                            if (smartAbility.getAbilityList().get(i).equals("CounterWire")) {
                                if (smartAbility.getAbilityVersionList().size() > 0 && smartAbility.getAbilityVersionList().get(0) >= 1) {
                                    mFuncValueList.add(33);
                                }
                            }
                            if (smartAbility.getAbilityList().get(i).equals("ElectronicFence")) {
                                if (smartAbility.getAbilityVersionList().size() > 1 && smartAbility.getAbilityVersionList().get(1) >= 2) {
                                    mFuncValueList.add(34);
                                }
                            }
                            if (smartAbility.getAbilityList().get(i).equals("Retrograde")) {
                                if (smartAbility.getAbilityVersionList().size() > 2 && smartAbility.getAbilityVersionList().get(2) >= 1) {
                                    mFuncValueList.add(35);
                                }
                            }
                            if (smartAbility.getAbilityList().get(i).equals("DetectAbsent")) {
                                if (smartAbility.getAbilityVersionList().size() > 3 && smartAbility.getAbilityVersionList().get(3) >= 1) {
                                    mFuncValueList.add(36);
                                }
                            }
                        }
                        // The new codes become tappable rows, which onItemClick maps to the smart
                        // attribute queries.
                        adapter.refresh(mFuncValueList);
                    }
                    break;

                case 2: //点线计数
                    // Messages 2 to 5 open the editor for the attribute whose reply they carry.
                    // The payload is the undecoded string from OnGetSmartAttributeRes.
                    Intent counterWireIntent = new Intent(RemoteFunctionActivity.this, CounterWireActivity.class);
                    bundle = new Bundle();
                    bundle.putString("Uid", mCurUid);
                    bundle.putString("CounterWire", message.obj.toString());
                    counterWireIntent.putExtras(bundle);
                    startActivity(counterWireIntent);
                    break;

                case 3: //电子围栏
                    Intent detectRegionIntent = new Intent(RemoteFunctionActivity.this, DetectRegionActivity.class);
                    bundle = new Bundle();
                    bundle.putString("Uid", mCurUid);
                    bundle.putString("DetectRegion", message.obj.toString());
                    detectRegionIntent.putExtras(bundle);
                    startActivity(detectRegionIntent);
                    break;

                case 4: //逆行检测
                    Intent retrogradeIntent = new Intent(RemoteFunctionActivity.this, RetrogradeActivity.class);
                    bundle = new Bundle();
                    bundle.putString("Uid", mCurUid);
                    bundle.putString("Retrograde", message.obj.toString());
                    retrogradeIntent.putExtras(bundle);
                    startActivity(retrogradeIntent);
                    break;

                case 5: //物品遗留
                    Intent detectAbsentIntent = new Intent(RemoteFunctionActivity.this, DetectAbsentActivity.class);
                    bundle = new Bundle();
                    bundle.putString("Uid", mCurUid);
                    bundle.putString("DetectAbsent", message.obj.toString());
                    detectAbsentIntent.putExtras(bundle);
                    startActivity(detectAbsentIntent);
                    break;

            }
        }
    }

}

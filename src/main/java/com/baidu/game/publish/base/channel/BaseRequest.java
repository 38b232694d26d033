/*
 * Builds the binary request packet for one protocol action and turns the binary reply into a
 * result code, message and typed data for a callback. Sending goes through buildRequest and
 * addHeaders. buildRequest creates a 64-byte header in buildHeader, takes a JSON body from the
 * subclass's buildJson, encodes the body by encryption type and stamps an MD5 checksum into the
 * header in buildPacket. Receiving goes through receiveResponse, which Base64-decodes the reply,
 * checks the 32-byte reply header, session error code and checksum, decodes the body and hands the
 * JSON to the subclass's handleResponse. notifyListener then delivers the resultCode, message and
 * data that setResult and setError stored.
 */
package com.baidu.game.publish.base.channel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.crypto.AesCipher;
import com.baidu.game.publish.base.crypto.ByteUtils;
import com.baidu.game.publish.base.crypto.Md5Hash;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装 Http 请求公共部分 提供 Http 请求基础实现
 *
 * @param <T> 数据类型
 */
public class BaseRequest<T>  {

    /**
     * 操作码
     */
    private short action = -1;

    /**
     * 应用ID
     */
    private long appId = -1;

    /**
     * 加密类型 0 明文 1 压缩 4 加密
     */
    private int encryptType = -1;

    /**
     * Fallback request path; getPath replaces it whenever getDefaultPath returns a non-empty
     * value.
     */
    private String path;

    protected boolean grayFlag = false;

    boolean autoDeliver = false;
    /**
     * 服务端返回的错误码.
     */
    private int resultCode = Integer.MIN_VALUE;
    /**
     * 服务端返回的错误消息
     */
    private String message;

    /**
     * Typed payload, set only by setResult; setError leaves whatever value it already held.
     */
    private T data;
    /**
     * Holds the application context rather than the one passed in, so the request does not keep a
     * shorter-lived context such as an Activity alive.
     */
    private Context context;

    /**
     * Shared parameters that supply the app id, channel id, session keys and the handlers for
     * session and token error codes.
     */
    private CommonParams protocolContext;

    /**
     * appId is copied once here, so a later change to the CommonParams app id does not reach this
     * request's header; context must be non-null because getApplicationContext is called on it.
     */
    protected BaseRequest(Context context, String path, CommonParams protocolContext) {
        this.path = path;
        this.context = context.getApplicationContext();
        this.protocolContext = protocolContext;
        appId = protocolContext.getAppId();
    }

    final void cancelRequest(Callback<T> callback) {
        Logger.logInfo("request cancel");
    }

    final void onPreRequest(Callback<T> callback) {
    }

    /**
     * 触发回调
     *
     * @param listener HTTP请求回调接口
     */
    final void notifyListener(Callback<T> listener) {
        // The listener runs before onResponse. If the listener or logging throws, onResponse is
        // skipped and the exception is only printed, so it never reaches the caller.
        try {
            logResult(resultCode, message, data);
            if (listener != null) {
                listener.onResult(resultCode, message, data);
            }
            onResponse(resultCode, message, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置加密类型 这是 Request 需要的基本参数
     *
     * @param encryptType 加密类型
     */
    protected final void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
        // Only 0, 1 and 4 pass, the same cases encodeBody and decodeBytes handle; any other value
        // throws, but only after it has been stored in the field.
        if (encryptType != 0
            && encryptType != 1
            && encryptType != 4) {
            throw new RuntimeException("unknown et.");
        }
    }

    /**
     * 获取 context 方便子类使用
     *
     * @return Context
     */
    protected final Context getContext() {
        return context;
    }

    /**
     * 获取 path, 子类可通过 getDefaultPath 指定.
     *
     */
    final String getPath() {
        // getDefaultPath is asked again on each call. A non-empty answer overwrites the stored
        // path, so it stays even if a later call returns null.
        String tmpPath = getDefaultPath();
        if(!TextUtils.isEmpty(tmpPath)){
            path = tmpPath;
        }
        return path;
    }

    /**
     * 获取默认 path
     *
     * @return 目标 path
     */
    protected String getDefaultPath() {
        // 如果未设置则返回 null.
        return null;
    }

    /**
     * 获取加密类型
     *
     * @return 0 明文 1 压缩 4 加密
     */
    public int getEncryptType() {
        return encryptType;
    }

    /**
     * <p>要发送的数据组装成 JSON 对象
     *
     * @param protocolContext {@link CommonParams}
     *
     * @return 组装好的 JSONObject 对象
     * @throws JSONException 由于实际情况不同, 所以组装过程可能会出现异常.
     */
    protected JSONObject buildJson(CommonParams protocolContext) throws JSONException {
        // The default null body makes buildPacket send the 64-byte header alone.
        return null;
    }

    /**
     * 触发请求成功附加回调
     *
     * @param resultCode 返回码
     * @param message 描述
     * @param data 数据
     */
    protected void onResponse(int resultCode, String message, T data) {
    }
    /**
     * 触发应答处理
     * @param ctx {@link CommonParams}
     * @param resultCode 返回码
     * @param result 处理结果 (描述, 数据)
     * @param json JSONObject 解密后的数据
     */
    protected boolean handleResponse(CommonParams ctx, int resultCode, Pair<String, T> result,
                                     JSONObject json) {
        // With the default false, receiveResponse turns every reply that reaches this step into
        // error -2 with a null message, because result.first is never filled.
        return false;
    }


    /**
     * 构造请求数据包
     *
     * @return 字节数组 byte[] 构造的数据包
     */
    final byte[] buildRequest() {
        try {
            byte[] header = buildHeader();
            // The subclass builds the body from the shared parameters; a null result means a
            // header-only request.
            JSONObject jsonObject = buildJson(getProtocolContext());
            String contentStr = null;
            if (jsonObject != null) {
                //在这里判断了能否补充AccessToken进行网络请求
                try {
                    // The logged-in user's token is filled in only when the key is present with an
                    // empty value. A missing key is not added, and any failure here is printed
                    // without stopping the request.
                    if (jsonObject.has("AccessToken")
                            && TextUtils.isEmpty(jsonObject.getString("AccessToken"))) {
                        LoginUser user = AccountManager.getInstance().getLoginUser();
                        if (user != null && !TextUtils.isEmpty(user.getAccessToken())) {
                            jsonObject.put("AccessToken", user.getAccessToken());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                contentStr = jsonObject.toString();

            }

            Logger.logDisabledSingle("Post: >>>>>>\u4e0a\u884c : ACT = " + action
                    + (contentStr == null ? "" : contentStr));

            // buildPacket can return null when the MD5 guard fails, and that null is passed
            // straight back to the caller.
            return buildPacket(header, contentStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception in header, body or encoding work; the caller gets zero
        // bytes instead of a partial packet.
        return new byte[0];
    }

    final void setResult(int code, String message, T data) {
        this.resultCode = code;
        // The message runs through decodeUnicode before it is stored, so escaped text from the
        // server is kept decoded.
        this.message = StringUtils.decodeUnicode(message);
        this.data = data;

    }


    final void setError(int resultCode, String message) {
        // data is left untouched, so an error reported after a successful setResult still carries
        // the earlier payload.
        this.resultCode = resultCode;
        this.message = StringUtils.decodeUnicode(message);
    }


    /**
     * 获取 ProtocolContext {@link CommonParams}
     * @return
     */
    protected final CommonParams getProtocolContext() {
        return protocolContext;
    }

    /**
     * 用于回调中响应结果编码
     *
     * @return 返回码
     */
    public final int getResultCode() {
        return resultCode;
    }

    /**
     * 用于回调中返回的响应描述，注意此返回非 HTTP 的 返回描述. HTTP 的 描述为error.getMessage(); 此描述一般对应 服务端返回的 "Result"
     *
     * @return 描述
     */
    public final String getMessage() {
        return message;
    }

    /**
     * 增加 Request Headers.
     * @param connection 连接对象
     */
    final void addHeaders(HttpURLConnection connection) {
        // 添加公共 header
        addCommonHeaders(connection);
    }

    /*
     * 增加公共 Header
     */
    private void addCommonHeaders(HttpURLConnection con) {
        // 设置平台号
        addHeader("Platform", "2", con);
        // Every header value below goes through addHeader, which URL-encodes it.
        addHeader("SDKVersion", Constant.sdkVersionName, con);
        // 设置固件版本号
        addHeader("FWVersion", Build.VERSION.RELEASE, con);
        addHeader("PhoneType", Build.MODEL, con);
        // Screen metrics feed both the dpi header and the width-by-height resolution, for example
        // 1080x2340.
        DisplayMetrics dis = context.getResources().getDisplayMetrics();
        addHeader("device_brand", Build.BRAND, con);
        addHeader("package_name", context.getPackageName(), con);
        addHeader("sys_ver", Build.VERSION.RELEASE, con);
        addHeader("netop", DisplayUtils.getSimOperatorName(context), con);
        addHeader("dpi", dis.densityDpi + "", con);
        addHeader("Resolution", dis.widthPixels + "x" + dis.heightPixels, con);
        // "1" only when isWifiConnected finds Wi-Fi both available and connected; any other
        // network state sends "0".
        addHeader("Network", isWifiConnected(context) ? "1" : "0", con);

        // 是否是越狱
        addHeader("Jailbreak", isJailbroken() ? "1" : "0", con);
        // 渠道号
        addHeader("ChannelID", getChannelId(context), con);
        // 游戏 ID = AppID
        addHeader("AppId", String.valueOf(appId), con);

        // AccountID is sent only when the best account, its token and the token's uid are all
        // non-null; otherwise the header is simply left out.
        Passport passport = AccountManager.getInstance().findBestAccount(getContext());
        if (passport != null && passport.getToken() != null && passport.getToken().getUid() != null) {
            addHeader("AccountID", passport.getToken().getUid(), con);
        }

        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        addHeader("lc", language, con);
        addHeader("cc", country, con);
        addHeader("devicePlatform", "2", con);
        // The Gray header is added only in gray mode and never carries "0".
        if (SdkConfig.getInstance().isGrayMode()) {
            addHeader("Gray", "1", con);
        }

        // A failure while getting the trace id only drops that header, since it is the last one
        // set.
        try {
            String traceId = DeviceUtils.getTraceId(context);
            addHeader("traceId", traceId, con);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the per-type getNetworkInfo(TYPE_WIFI) lookup; a null result, an unavailable network or
     * a network that is not connected all give false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo == null || !wifiNetworkInfo.isAvailable()
                || !wifiNetworkInfo.isConnected()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * HTTP Header value must be ASCII.
     */
    protected static void addHeader(String key, String value, HttpURLConnection con) {
        // Uri.encode percent-escapes non-ASCII and reserved characters, so a value such as "a b"
        // is sent as "a%20b" and stays valid ASCII.
        con.addRequestProperty(key, Uri.encode(value));
    }

    /**
     * 处理通用请求
     *
     * @param response 接收到的数据
     */
    final void receiveResponse(byte[] response) {
        JSONObject resultjson = null;
        // An empty reply is rejected before decoding; a null reply would throw here.
        if (response.length == 0) {
            setError(-2, formatMessage("receive size error"));
            return;
        }
        // base64Decode returns an empty array, not null, on bad input, so malformed Base64 is
        // caught by the size check below as "receive size error".
        byte[] bytes = base64Decode(response);

        // 检查传回来的包大小至少头部是 32 个字节
        if (bytes == null) {
            setError(-2, formatMessage("decrypt error"));
            return;
        }

        // The reply header is 32 bytes: type at byte 0, session code at bytes 3 to 6, checksum
        // index at byte 7 and checksum at bytes 8 to 11. Anything shorter cannot be read.
        if (bytes.length < 32) {
            setError(-2, formatMessage("receive size error"));
            return;
        }
        //读取解析头部sessionId 错误码
        final int sessionErrorCode = readSessionId(bytes);
        //错误页面处理
        if (handleErrorCode(sessionErrorCode)) {
            // 获取错误码对应的错误信息
            Pair<Integer, String> responseError =
                    protocolContext.getSessionInfo(getContext(), sessionErrorCode);

            // Any non-zero session code ends processing here, using the code and text from
            // getSessionInfo. Codes 2 and 18 have already cleared session or login state inside
            // handleErrorCode.
            setError(responseError.first, responseError.second);

            Logger.logDisabledTagged("ProtocolCoder", "Post: <<<<<<\u4e0b\u884c : ACT = "
                    + responseError.first + responseError.second);
            return;
        }

        //如果body部分是空的，直接返回
        if (bytes.length == 32) {
            return;
        }

        // 返回的包内容校验判断
        if (!verifyChecksum(bytes)) {
            setError(-2, formatMessage("checksum error"));
            return;
        }
        // 接收到的数据进行 解密
        byte[] originBytes = decryptBody(bytes);
        if (originBytes == null) {
            setError(-2, formatMessage("decrypt error"));
            return;
        }
        // 放置接受到的数据
         resultjson = parseJson(originBytes);

        // The log line shows the request's own action code next to the parsed reply, or nothing
        // when parsing failed.
        Logger.logDisabledSingle("Post: <<<<<<\u4e0b\u884c : ACT = "
                + action + (resultjson == null ? "" : resultjson));

        //如果转化后的json是空，刚返回JSON_ERROR
        if (resultjson == null) {
            setError(-2, formatMessage("json error"));
            return;
        }
        // A null fallback makes a missing ResultCode look the same as an empty one, and both are
        // reported as an absent field.
        String resultCodeStr = resultjson.optString("ResultCode", null);
        if (TextUtils.isEmpty(resultCodeStr)) {
            setError(-2, getAbsentError("ResultCode"));
            return;
        }

        int resultCode = 0;
        try {
            // A non-numeric value such as "abc" is reported as a format error with code -2.
            resultCode = Integer.parseInt(resultCodeStr);
        } catch (NumberFormatException e) {
            setError(-2, getFormatError("ResultCode"));
            return;
        }
        String resultDesc = resultjson.optString("Result", null);

        // A non-zero code is recorded here, but processing goes on; handleResponse below can still
        // replace it through setResult or setError.
        if (resultCode != 0) {
            setError(resultCode, resultDesc);
        }

        String strErrorCode = resultjson.optString("ErrorCode", null);
        int iErrorCode = 0;
        try {
            // A missing ErrorCode (parseInt on null) or a non-numeric one becomes -2, which is not
            // -5000, so the normal path continues.
            iErrorCode = Integer.parseInt(strErrorCode);
        }catch(Exception e){
            iErrorCode = -2;
        }

        // ErrorCode -5000 resets the result to Integer.MIN_VALUE with an empty message and skips
        // handleResponse. Each required ErrorMsg field that is missing returns early, and a
        // complete set is only printed to standard output.
        if (iErrorCode == -5000) {
            setError(Integer.MIN_VALUE, "");
            JSONObject json = resultjson.optJSONObject("ErrorMsg");
            if (json == null){
                return;
            }
            String content = json.optString("Content", null);
            if (TextUtils.isEmpty(content)) {
                return;
            }

            String btn_one_msg = json.optString("BtnOneMsg", null);
            if (TextUtils.isEmpty(btn_one_msg)) {
                return;
            }
            String btn_one_type = json.optString("BtnOneType", null);
            if (TextUtils.isEmpty(btn_one_type)) {
                return;
            }

            int iType = 0;
            try {
                iType = Integer.parseInt(btn_one_type);
            } catch (NumberFormatException e) {
                return;
            }

            String btn_one_url = json.optString("BtnOneUrl", null);
            System.out.print(" ErrorDialogBean  " +content + " " + btn_one_msg + " " + iType + " " + btn_one_url);
            return;

        }

        // 此处处理错误 避免resultCode 是正常的.但是 resultInfo 是空
        Pair<String, T> result = new Pair<String, T>(null, null);
        // handleResponse fills result.first with a description and result.second with data. On
        // success the server's Result text is preferred: Result "ok" with first "x" gives "ok",
        // while an empty Result gives "x".
        if (!handleResponse(protocolContext, resultCode, result, resultjson)) {
            // 格式化失败
            setError(-2, result.first);
        } else {
            setResult(resultCode,TextUtils.isEmpty(resultDesc) ? result.first : resultDesc, result.second);
        }

    }

    /**
     * 格式化默认 message (一般用于数据异常时格式化)
     *
     * @param message 数据处理异常时的信息
     * @return String 格式化后的错误信息
     */
    final String formatMessage(String message, Object... args) {
        // Delegates to getDataError, which returns the localized bdp_request_data_error string
        // resource.
        return getDataError("%s", message);
    }


    private byte[] base64Decode(byte[] bytes) {
        try {
            return Base64.decode(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only when Base64.decode throws on invalid input.
        return new byte[0];
    }

    /**
     * The stream is closed before toByteArray so the GZIP trailer is written; an IOException gives
     * an empty array.
     */
    private static byte[] gzipCompress(String str) {
        byte result[] = null;
        try {
            byte[] bSrc = str.getBytes("utf-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(bSrc);
            gzip.flush();
            gzip.close();
            result = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            result = new byte[0];
        }
        return result;
    }

    /**
     * GZIP数据解压
     *
     * @param bytes 压缩的数据
     * @return byte[] 解压缩以后的数据
     */
    private static byte[] gzipDecompress(byte[] bytes, int offset, int count) {
        byte[] result = null;
        GZIPInputStream gunzip = null;
        try {
            // count is only the starting buffer size; output grows as needed while the stream is
            // read in 1024-byte chunks.
            ByteArrayOutputStream out = new ByteArrayOutputStream(count);
            gunzip = new GZIPInputStream(new ByteArrayInputStream(bytes, offset, count));
            byte[] buffer = new byte[1024];
            int c = 0;

            while ((c = gunzip.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }

            result = out.toByteArray();
            out.close();
        } catch (Exception e) {
            // Any failure, such as data that is not GZIP, gives null, which receiveResponse
            // reports as a decrypt error.
            result = null;
        } finally {
            if (gunzip != null) {
                try {
                    gunzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * AES解密
     *
     * @param cSession 解密需要的MD5SESSION
     * @param srcBytes 源数据
     * @param offset 对应的偏移量
     * @param count 需要解密的长度
     * @return byte[] 解密后的数据,得到的job串
     */
    private static byte[] aesDecrypt(byte[] cSession, byte[] srcBytes, int offset, int count) {
        // A null key throws; decryptBody catches it and the reply becomes a decrypt error.
        if (cSession == null) {
            throw new IllegalArgumentException("Invalid Session");
        }
        byte[] result2 = new byte[count];
        // Copies just the body slice, because AesCipher.decrypt takes a whole array.
        System.arraycopy(srcBytes, offset, result2, 0, count);
        byte[] result = null;
        try {
            result = AesCipher.decrypt(cSession, result2);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * AES加密
     *
     * @param cSession 加密需要的MD5SESSION
     * @param srcBytes 发送的job串
     * @return byte[] 返回发送包内容
     */
    private static byte[] aesEncrypt(byte[] cSession, byte[] srcBytes) throws InvalidKeyException,
            NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, Exception {
        // A null key throws; buildRequest catches it and returns an empty packet.
        if (cSession == null) {
            throw new IllegalArgumentException("Invalid Session");
        }

        return AesCipher.encrypt(cSession, srcBytes);
    }

    /**
     * 设置 Action.
     *
     * @param action 操作码
     */
    protected final void setAction(short action) {
        // -1 means unset; buildHeader then leaves bytes 35 and 36 at zero.
        this.action = action;
    }

    /**
     * 获取 Action.
     *
     * @return 操作码
     */
    short getAction() {
        return action;
    }

    /**
     * 日志打印
     *
     * @param resultCode 结果码
     * @param resultDesc 描述
     * @param data 数据结果
     */
    protected void logResult(int resultCode, String resultDesc, T data) {
        Logger.logInfo("ACT:" + action + ",resultCode:" + resultCode + ",resultDesc:"
                + resultDesc);
    }

    /**
     * 获取缺失错误信息.
     *
     * @param field 数据字段
     * @return 错误信息
     */
    protected final String getAbsentError(String field) {
        // Gives the same localized data-error string as getDataError.
        return getDataError("%s %s", "absent", field);
    }

    /**
     * 获取格式错误信息.
     *
     * @param field 数据字段
     * @return 错误信息
     */
    protected final String getFormatError(String field) {
        return getDataError("%s %s", "format", field);
    }

    /**
     * 数据错误
     *
     * @param message 信息
     * @param args 内容
     * @return 数据错误
     */
    protected final String getDataError(String message, Object... args) {
        Context context = getContext();
        // The resource is looked up by name at run time through ResourceUtils, so the string must
        // exist in the host app's resources.
        return context.getString(ResourceUtils.getStringId(context, "bdp_request_data_error"));
    }

    /**
     * 获取 处理网络故障的错误信息.
     *
     * @param message 描述
     * @param args 参数列表
     * @return 网络错误描述
     */
    protected final String getNetError(String message, Object... args) {
            Context context = getContext();
            // Looked up by name like getDataError, but returns the network-error string.
            return context.getString(ResourceUtils.getStringId(context, "bdp_request_net_error"));
    }

    public static boolean isJailbroken() {
        // Constant false, so the Jailbreak header is always "0".
        return false;
    }

    private String getChannelId(Context context) {
        Logger.logInfo("ChannelID: " + protocolContext.getChannelId(context));
        // Resolved by CommonParams: an explicit channel id wins, otherwise the value comes from
        // ChannelReader.
        return protocolContext.getChannelId(context);
    }

    protected byte[] getSessionIv() {
        // encodeBody and decodeBytes pass this IV, not the session key, as the AES key argument.
        // With no session it is null, and AES mode then fails with IllegalArgumentException.
        SessionKeys session = protocolContext.getSession();
        return (session == null) ? null : session.getIv();
    }

    private final byte[] getSessionKey() {
        // Only buildHeader uses the key, writing it into header bytes 0 to 31.
        SessionKeys session = protocolContext.getSession();
        return (session == null) ? null : session.getKey();
    }

    /**
     * <p>根据报头信息 以及 传入的数据 构造数据包 Body 部分数据进行加密的算法:</p>
     * <p>1 JSON -> String </p>
     * <p>2 String -> byte[] 根据参数 encryptType 选择明文、{@link #gzipCompress(String)}
     * 压缩或AES加密</p>
     * <p>3 在 Header 中写入校验码(Body 的 MD5 中随机位置的 4 个字符)并拼接 Body 获得总的包 </p>
     *
     * @param header 包头部分
     * @param text Body内容的串
     * @return byte[] 返回发送包内容
     */
    private byte[] buildPacket(byte[] header, String text) throws InvalidKeyException,
            NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, Exception {
        byte[] packet = null;
        // For an empty body the header goes out as is, with checksum bytes 37 to 41 still zero.
        if (TextUtils.isEmpty(text)) {
            return header;
        }

        byte[] body = encodeBody(text);
        // 计算包内容，确定校验和的 Index
        Random random = new Random();
        // An index of 0 to 28 keeps index + 4 within the 32-character hex MD5. For example, 5
        // selects characters 5 through 8.
        int first = random.nextInt(29);

        // 在校验和前，插入校验和的 Index
        header[37] = (byte) first;

        // 计算 Body 部分的 MD5
        String md5Str = Md5Hash.digestHex(body);
        // Guards against a missing or short digest; the null packet is returned to buildRequest.
        if (md5Str == null || md5Str.length() < (first + 4)) {
            return packet;
        }

        // 取 MD5 中 Index 开始的 4 个字符作为 校验码
        String mixedStr = md5Str.substring(first, first + 4);
        byte[] mixed = mixedStr.getBytes("utf-8");
        // The four ASCII hex characters fill bytes 38 to 41, right after the index in byte 37.
        System.arraycopy(mixed, 0, header, 38, 4);

        // 组装出所有内容的包
        packet = new byte[header.length + body.length];
        // The final packet is the 64-byte header followed directly by the encoded body.
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(body, 0, packet, header.length, body.length);

        return packet;
    }

    /**
     * 构造请求包头
     * <p>
     * <p>
     * 头部内容如下
     * </p>
     * <p>
     * byte 0~31(32个字节) Session Key
     * </p>
     * <p>
     * byte 32~33 2个字节的协议版本
     * </p>
     * <p>
     * byte 34 加密类型
     * </p>
     * <p>
     * byte 35~36 2个字节 客户端发给SDK端的操作码
     * </p>
     * <p>
     * byte 37 1个字节 校验码的 Index
     * </p>
     * <p>
     * byte 38~41 4个字节 校验码
     * </p>
     * <p>
     * byte 42~49 8个字节 游戏 ID
     * </p>
     * <p>
     * byte 50~63 14个字节 保留
     * </p>
     *
     * @return byte[] 包头
     */
    private byte[] buildHeader() {
        // Bytes that are not set below stay zero, including the reserved bytes 50 to 63 and the
        // checksum bytes until buildPacket fills them.
        byte[] header = new byte[64];
        Arrays.fill(header, (byte) 0);

        // 放置登录 SESSION_KEY
        byte[] sessionKey = getSessionKey();
        if (sessionKey != null) {
            // Copies exactly 32 bytes. A shorter key throws here, and buildRequest then returns an
            // empty array.
            System.arraycopy(sessionKey, 0, header, 0, 32);
        }

        // Protocol version 3 goes in bytes 32 and 33.
        byte[] intBytes = ByteUtils.shortToBytes((short) 3);
        System.arraycopy(intBytes, 0, header, 32, 2);

        // 定义是否加密
        if (encryptType != -1) {
            // If setEncryptType was never called, byte 34 stays 0, while encodeBody's default case
            // produces an empty body.
            header[34] = (byte) encryptType;
        }

        // 定义操作码
        if (action != -1) {
            intBytes = ByteUtils.shortToBytes(action);
            System.arraycopy(intBytes, 0, header, 35, 2);
        }

        // 放置数据的 AppID = AppID 放置进包头
        if (appId != -1) {
            // The app id fills bytes 42 to 49 as 8 bytes.
            intBytes = ByteUtils.longToBytes(appId);
            System.arraycopy(intBytes, 0, header, 42, 8);
        }

        return header;
    }


    /**
     * 发送请求前对数据进行加密的操作
     *
     * @param message 待组装的数据
     * @return byte[] 返回消息内容
     */
    private byte[] encodeBody(String message) throws InvalidKeyException,
            NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, Exception {
        byte[] result = null;
        byte[] bytes = message.getBytes("utf-8");
        // 0 明文 1 GZIP 压缩 4 AES 加密
        switch (encryptType) {
            case 0:
                result = bytes;
                break;
            case 4:
                // AES mode uses the session IV as its key argument; a null IV throws and the
                // request becomes empty.
                result = aesEncrypt(getSessionIv(), message.getBytes("utf-8"));
                break;
            case 1:
                result = gzipCompress(message);
                break;
            default:
                // Reached when encryptType is still -1, giving an empty body that is checksummed
                // and sent after the header.
                result = new byte[0];
                break;
        }

        return result;
    }

    /**
     * 根据协议解析头部读取到的SessionId
     *
     * @param response 接受到的请求数据包
     * @return sessionId 返回获取到的 sessionId
     */
    private static int readSessionId(byte[] response) {
        // byte 3 ~ 6 为 Session 错误码
        byte[] bytes4 = new byte[4];
        // The reply header layout differs from the request header: the session code sits at bytes
        // 3 to 6 here.
        System.arraycopy(response, 3, bytes4, 0, bytes4.length);
        int sessionId = ByteUtils.bytesToInt(bytes4);
        return sessionId;
    }

    /**
     * 根据传入的数据包 进行解密处理
     *
     * @param bytes 接受到的请求数据包
     * @return byte[] 返回获取到的 payload(有效数据)
     */
    private byte[] decryptBody(byte[] bytes) {
        // The encoding type comes from reply byte 0, and everything after byte 31 is treated as
        // the body.
        int type = readType(bytes);
        byte[] originBytes = null;
        try {
            originBytes = decodeBytes(type, bytes, 32, bytes.length
                    - 32);
        } catch (Exception e) {
            originBytes = null;
            e.printStackTrace();
        }

        return originBytes;

    }

    /**
     * 返回请求上的类型,byte[0]
     *
     * @param bytes 接受到的请求数据包
     * @return 返回加密类型
     */
    private static int readType(byte[] bytes) {
        // A byte value above 127 reads as negative and falls through to the default case in
        // decodeBytes.
        return bytes[0];
    }

    /**
     * 根据加密类型 进行解密过程
     *
     * @param type 加密类型
     * @param originBytes 源数据
     * @param offset 有效数据偏移
     * @param length 有效数据长度
     * @return byte[] 解密后的数据
     */
    private byte[] decodeBytes(int type, byte[] originBytes, int offset, int length)
            throws Exception {
        byte[] result = null;
        // 0 明文 1 GZIP 压缩 4 AES 加密
        switch (type) {
            case 0:
                result = new byte[length];
                // Plain mode copies the body slice so the result does not share the reply array.
                System.arraycopy(originBytes, offset, result, 0, result.length);
                break;
            case 4:
                result = aesDecrypt(getSessionIv(), originBytes, offset, length);
                break;
            case 1:
                result = gzipDecompress(originBytes, offset, length);
                break;
            default:
                // An unknown type leaves the result null, which receiveResponse reports as a
                // decrypt error.
                break;
        }
        return result;
    }

    /**
     * 校验下行response的原始数据
     *
     * @param bytes 接受到的请求数据包
     * @return true 正确 false 错误
     */
    private boolean verifyChecksum(byte[] bytes) {
        try {
            // Hashes only the body after the 32-byte header, matching how buildPacket hashes the
            // body it sends.
            byte[] data = new byte[bytes.length - 32];
            System.arraycopy(bytes, 32, data, 0, data.length);
            String md5Str = Md5Hash.digestHex(data);

            if (md5Str == null) {
                return false;
            }

            // A negative index from a byte above 127 makes substring throw, and the catch below
            // returns false.
            int startIndex = bytes[7];
            if (startIndex + 4 > md5Str.length()) {
                return false;
            }
            String mixedStr1 = md5Str.substring(startIndex, startIndex + 4);
            String mixedStr2 = new String(bytes, 8, 4, "utf-8");
            // The comparison ignores case, so hex digits in upper or lower case both match.
            if (mixedStr2.equalsIgnoreCase(mixedStr1)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 下行response的原始数据转化为json
     *
     * @param originBytes 接受到的请求数据包
     * @return JSONObject 对应组装的Json
     */
    private JSONObject parseJson(byte[] originBytes) {
        JSONObject x = null;
        try {
            // If the parsed value is not a JSONObject, the cast throws and is caught, so the
            // caller sees null and reports a json error.
            x = (JSONObject) JsonUtils.parseJsonFromBytes(originBytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

    /**
     * 针对错误码进行的处理,索引后续的协议扩展
     *
     * @param errorCode 需要处理的错误码
     */
    protected final boolean handleErrorCode(int errorCode) {
        // Code 2 reports the login as invalid and clears the session. Code 18 reports it, clears
        // the login state and turns off auto-login. Any non-zero code, including other values,
        // returns true so receiveResponse stops.
        switch (errorCode) {
            case 2:
                protocolContext.onLoginStateInvalid(context, "session invalid " + errorCode);
                protocolContext.onSessionInvalid(getContext(), errorCode);
                break;
            case 18:
                protocolContext.onLoginStateInvalid(context, "accesstoken invalid " + errorCode);
                protocolContext.onTokenInvalid(getContext(), errorCode);
                AccountManager.clearAutoLogin(getContext());
                break;
        }

        return errorCode != 0;
    }

}

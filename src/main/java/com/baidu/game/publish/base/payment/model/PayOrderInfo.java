/*
 * Describes a merchant order to be paid and carries it between components as an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel must write and read the same fields in the same
 * order. The static unMarShall methods reverse the string form: they decode hex with HexCodec,
 * decrypt with AesCipher using the class-level key, load the bytes into a Parcel and pass it to a
 * Creator. isCooperatorOrderSerialValid checks the serial as setCooperatorOrderSerial left it,
 * that is, already trimmed.
 */
package com.baidu.game.publish.base.payment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.game.publish.base.crypto.AesCipher;
import com.baidu.game.publish.base.crypto.HexCodec;

public class PayOrderInfo implements Parcelable{

    /**
     * Defaults to true; only setCanPay or a parcel read changes it.
     */
    private boolean canPay = true;
    private String cooperatorOrderSerial;
    public String productId;
    private String productName;
    private int ratio;
    private long totalPriceCent; // 支付时实际支付的总金额，以分为单位
    private String extInfo;
    private String cpUid;
    /**
     * accountId and currencyCode are not written by writeToParcel, so an instance rebuilt through
     * CREATOR has both null.
     */
    private String accountId;
    public String currencyCode;
    public String purchaseToken;
    
    //判断是否是支持百度支付方式
    public String isPurchaseBaiduGoods;
    
    public String getAccountId() {
        return accountId;
    }
    
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public String getCpUid() {
        return cpUid;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * Shared by object2String and unMarShall(String, Creator); a string only decrypts if both
     * sides used the same key value.
     */
    static String aesKey = "";

    public boolean isCanPay() {
        return canPay;
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getRatio() {
        return ratio;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setCanPay(boolean canPay) {
        this.canPay = canPay;
    }

    /**
     * 订单号不能为空，长度不超过128，
     * 只能包含字母、数字、下划线("_")和连字符("-")
     */
    public boolean isCooperatorOrderSerialValid() {
        // Null and empty both fail. Because the setter trims, "  A1 " is checked as "A1" and
        // passes.
        if (TextUtils.isEmpty(cooperatorOrderSerial)) {
            return false;
        }
        if (cooperatorOrderSerial.length() > 128) {
            return false;
        }
        for (int i = 0; i < cooperatorOrderSerial.length(); ++i) {
            char ch = cooperatorOrderSerial.charAt(i);
            // Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII, so CJK
            // characters pass. "A 1" fails at the space and "A.1" fails at the dot.
            if (!Character.isLetterOrDigit(ch) && ch != '-' && ch != '_') {
                return false;
            }
        }
        return true;
    }

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
        // Null is kept as null; any other value is replaced by its trimmed form.
        if (cooperatorOrderSerial != null) {
            this.cooperatorOrderSerial = cooperatorOrderSerial.trim();
        }
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. createFromParcel reads the same ten values in the same
        // order, so a field added or moved here must change there too, or every later read shifts.
        dest.writeString(cooperatorOrderSerial);
        dest.writeString(productName);
        dest.writeString(productId);
        dest.writeInt(ratio);
        dest.writeLong(totalPriceCent);
        dest.writeString(extInfo);
        dest.writeString(cpUid);
        dest.writeString(isPurchaseBaiduGoods);
        // Written as 1 or 0; the reader treats any non-zero int as true.
        dest.writeInt(canPay ? 1 : 0);
        dest.writeString(purchaseToken);
    }

    /**
     * 序列化对象，加密后编码为字符串
     */
    private  String object2String(Parcelable object) {
        try {
            // Writes the object into a pooled Parcel and copies its bytes out with marshall. The
            // Parcel can then be recycled before the bytes are encrypted and hex-encoded. Any
            // exception yields null.
            Parcel parcel = Parcel.obtain();
            object.writeToParcel(parcel, 0);
            byte[] bytes = parcel.marshall();
            parcel.recycle();
             return HexCodec.bytesToHex(AesCipher.encrypt(aesKey, bytes));
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static final Parcelable.Creator<PayOrderInfo> CREATOR = new Parcelable.Creator<PayOrderInfo>() {

        public PayOrderInfo createFromParcel(Parcel source) {
            PayOrderInfo info = new PayOrderInfo();
            info.setCooperatorOrderSerial(source.readString());
            info.setProductName(source.readString());
            info.setProductId(source.readString());
            info.setRatio(source.readInt());
            info.setTotalPriceCent(source.readLong());
            info.setExtInfo(source.readString());
            info.setCpUid(source.readString());
            info.isPurchaseBaiduGoods = source.readString();
            info.setCanPay(source.readInt() != 0);
            info.setPurchaseToken(source.readString());
            return info;
        }

        public PayOrderInfo[] newArray(int size) {
            return new PayOrderInfo[size];
        }

    };

    /**
     * 反序列化获取payOrderInfo对象
     */
    public static <T> T unMarShall(String payOrderStr,Creator<T> creator) {
        // Null or empty input, and any exception while decoding, decrypting or reading, all return
        // null.
        if(TextUtils.isEmpty(payOrderStr)){
            return null;
        }
        try {
            return creator.createFromParcel(unMarShall
                    (AesCipher.decrypt(aesKey, HexCodec.hexToBytes(payOrderStr))));
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static Parcel unMarShall(byte[] bytes) {
        // The returned Parcel belongs to the caller. bytes must not be null.
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data. Rewinding to 0 makes the
        // first read return the first field.
        parcel.setDataPosition(0);
        return parcel;
    }

}

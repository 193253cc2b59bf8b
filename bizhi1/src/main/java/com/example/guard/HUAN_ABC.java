/*
 * Holds the app's remote configuration and request parameters in one shared instance. The
 * constructor reads the package name's last segment, the version and the label. getMobKey first
 * applies a dictionary cached in a file, then starts three network requests whose results come
 * back through finishedBlock. finishedBlock replaces publicParamDicM and saves it, then derives
 * the server addresses, ad timing values and a new-version flag, deletes unneeded cached JS files
 * and notifies the delegate. getPubReqDic builds per-request parameters from stored identifiers
 * and device data; the static helpers inflate bytes and convert between Base64 and a
 * character-mirrored form of it.
 */
package com.example.guard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Inflater;

public class HUAN_ABC implements HUAN_DataRequest.DataRequestDelegate
{
    /**
     * Called at the end of every finishedBlock call, so it fires once for the cached dictionary
     * and again for each network result.
     */
    public static interface ABCDelegate {
        public void getMobKeyFinished();
    }
    //MARK: - 私有成员
    private static HUAN_ABC instance;
    /**
     * The three requests of the latest getMobKey round, kept so that unsetAllMobKey can cancel
     * them before a new round and once the first non-empty result has been applied.
     */
    private HUAN_DataRequest getKeysFromMUMUVV;
    private HUAN_DataRequest getKeysFromMUMUBB;
    private HUAN_DataRequest getKeysFromAPP828;
    /**
     * identifier is the text after the last dot of the package name, so a package ending in ".app"
     * at version "1.2.3" gives identifier "app" and VID "app_1.2.3". On any exception the error is
     * only logged and the remaining fields keep their defaults.
     */
    private HUAN_ABC () {
        try {
            PackageManager manager = HUAN_D.rootApp.getPackageManager();
            PackageInfo info = manager.getPackageInfo(HUAN_D.rootApp.getPackageName(),0);
            identifier = info.packageName.replaceAll(".*\\.", "");
            version = info.versionName;
            VID = String.format("%s_%s", identifier, info.versionName);
            displayName = HUAN_D.rootApp.getResources().getString(info.applicationInfo.labelRes);
        } catch (Exception e) {
            HUAN_F.log(e.getLocalizedMessage());
        }
    }
    //MARK: - 公有成员
    //MARK: 数据
    public Map publicParamDicM = new HashMap();
    public String displayName = "";
    /**
     * Replaced by the "server_bk" entry of publicParamDicM whenever that entry is non-empty.
     */
    public String server_bk = "server.example";
    /**
     * Replaced by the value of any "IP" entry whose key, used as a regular expression, matches the
     * whole displayName.
     */
    public String server = "server.example";
    public String identifier;
    public String version;
    //获取KEY
    public double fadInterval;
    public double nadReShow;
    public String noAdControllerReg;
    /**
     * Set only by the version comparison at the end of finishedBlockInner.
     */
    public boolean hasNewVersion;

    public ABCDelegate delegate;
    public String VID;
    //MARK: - 初始化
    public static HUAN_ABC shared() {
        if (instance == null) {
            instance = new HUAN_ABC();
        }
        return instance;
    }
    //MARK: - 公有函数
    //获取KEY
    public void getMobKey() {
        getMobKeyInner();
    }
    private void getMobKeyInner(){
        {
            //读取密钥字典
            Map cacheDic = HUAN_F.toMap(HUAN_F.read("FILE_keysDic_20130117.json"));
            // With an empty cache nothing is applied, so the fields stay at their defaults until a
            // request finishes.
            if (HUAN_F.len(cacheDic.keySet()) > 0) {
                publicParamDicM.clear();
                publicParamDicM.putAll(cacheDic);
                //直接使用之前的参数
                finishedBlock(publicParamDicM);
            }
        }

        // Cancels the requests of any earlier round before the three fields are replaced with new
        // requests.
        unsetAllMobKey();//先cancel下
        //MARK: - 从后台获取密钥
        getKeysFromMUMUVV = new HUAN_DataRequest(this,false,false);
        getKeysFromMUMUVV.getKeysFromMUMUVV();
        getKeysFromMUMUBB = new HUAN_DataRequest(this,false,false);
        getKeysFromMUMUBB.getKeysFromMUMUBB();
        getKeysFromAPP828 = new HUAN_DataRequest(this,false,false);
        getKeysFromAPP828.getKeysFromAPP828();
    }
    private void unsetAllMobKey(){
        // The three requests are always created together, so a null first field means no round has
        // started and there is nothing to cancel.
        if (getKeysFromMUMUVV == null) {
            return ;
        }
        getKeysFromMUMUVV.cancel() ;
        getKeysFromMUMUBB.cancel();
        getKeysFromAPP828.cancel();
    }
    //HUAN_DataRequestDelegate
    @Override
    public void finishedBlock(Map finishedBlockDic) {
        finishedBlockInner(finishedBlockDic);
    }
    private void finishedBlockInner(Map finishedBlockDic) {
        //请求网络数据完毕后，设置数据的函数
        if (HUAN_F.len(finishedBlockDic.keySet()) > 0 && finishedBlockDic != publicParamDicM) {
            unsetAllMobKey();
            // The ad counter is carried over from the old dictionary and raised by one, up to
            // 10000: a stored 9999 becomes 10000. From 10000 on, whatever "IMEA_ADTIMES" the new
            // dictionary carries is kept unchanged.
            int adTimes = HUAN_F.toInt(HUAN_F.get(publicParamDicM,"IMEA_ADTIMES"));
            publicParamDicM.clear();
            publicParamDicM.putAll(finishedBlockDic);
            if (adTimes < 10000) {
                HUAN_F.set(publicParamDicM,"IMEA_ADTIMES",adTimes+1);
            }
            HUAN_F.write("FILE_keysDic_20130117.json",publicParamDicM);
        }
        // Read from the incoming dictionary, not from publicParamDicM, so on a cache replay the
        // cached "IP" map is used. If several keys match, the last one in iteration order wins.
        Map ipDic = HUAN_F.getMap(finishedBlockDic,"IP");
        for ( Object keyO  : ipDic.keySet()) {
            String key = HUAN_F.toString(keyO);
            if (displayName.matches(key)) {
                server = HUAN_F.getStr(ipDic,key);
            }
        }
        if (HUAN_F.len(HUAN_F.getStr(publicParamDicM,"server_bk")) > 0) {
            server_bk = HUAN_F.getStr(publicParamDicM,"server_bk");
        }
        fadInterval = HUAN_F.getDouble(publicParamDicM,"fadInterval");
        if (fadInterval < 60) {
            fadInterval = 60;
        }
        nadReShow = HUAN_F.getDouble(publicParamDicM,"nadReShow");
        noAdControllerReg = HUAN_F.getStr(publicParamDicM,"noAdControllerReg");
        hasNewVersion = false;
        // The two patterns take an identifier_version token from the "new" value and then its
        // dotted number part. The loop compares it with the local version number by number: remote
        // "1.3.0" against local "1.2.5" first differs at index 1, where 3 > 2 gives true. Missing
        // remote numbers count as 0, and numbers beyond the local length are ignored, so remote
        // "1.2.1" against local "1.2" gives false.
        String newVersionS = HUAN_F.getStr(shared().publicParamDicM,"new");
        String versionSLocal = HUAN_F.match(shared().identifier + "_\\d+\\.(\\d|\\.)+", newVersionS);
        versionSLocal = HUAN_F.match("\\d+\\.(\\d|\\.)+", versionSLocal);
        String[] versionSLocals = versionSLocal.split("[.]");
        String[] versionS = version.split("[.]");
        for (int idx = 0; idx < versionS.length; idx++) {
            int digi = HUAN_F.toInt(versionS[idx]);
            int digiLocal = 0;
            if (idx < versionSLocals.length) {
                digiLocal = HUAN_F.toInt(versionSLocals[idx]);
            }
            if (digiLocal != digi) {
                hasNewVersion = digiLocal > digi;
                break;
            }
        }
        getAllJS();
        if (delegate != null) {
            delegate.getMobKeyFinished();
        }
    }
    //MARK: 获取JS资源的
    private void getAllJS() {
        ArrayList<String> allJSA = new ArrayList<String>();
        Map jsDic = HUAN_F.getMap(publicParamDicM,"JS");
        for ( Object keyO : jsDic.keySet()) {
            String key = HUAN_F.toString(keyO);
            if (HUAN_F.len(HUAN_F.match(key,displayName)) > 0 || HUAN_F.len(HUAN_F.match(key,identifier)) > 0) {
                String jsS = HUAN_F.getStr(jsDic,key);
                String[] jsA = HUAN_F.split(",,",jsS);
                allJSA.addAll(Arrays.asList(jsA));
            }
        }
        //计算md5
        ArrayList allJSA_NameA = new ArrayList();
        for (String jsS : allJSA) {
            if (HUAN_F.len(jsS) > 0) {
                String jsSMD5 = String.format("JS_20140815_%s.data", HUAN_F.md5(jsS));
                allJSA_NameA.add(jsSMD5);
            }
        }
        //删除无用的文件
        File cacheDir = null;
        Context context = HUAN_D.rootApp.getApplicationContext();

        try{
            // Uses the app's external files directory when storage is mounted or not removable;
            // the finally block falls back to the internal files directory if that directory is
            // null or its lookup threw.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                cacheDir = context.getExternalFilesDir("");
            }
            if (cacheDir != null) {
            } else {
                cacheDir = context.getFilesDir();
            }
        }catch(Exception e){
            HUAN_F.log(e.getMessage());
        }finally{
            if (cacheDir != null) {
            } else {
                cacheDir = context.getFilesDir();
            }
        }

        File[] filesA = cacheDir.listFiles();
        for (File file : filesA) {
            String fileName = file.getName();
            // Files whose names do not start with "JS" are never deleted here.
            if (HUAN_F.len(HUAN_F.match("^JS",fileName)) > 0) {
                if (allJSA_NameA.contains(fileName) == false) {
                    if (file.delete()) {
                        HUAN_F.log("del js file:"+fileName);
                    }
                }
            }
        }
    }
    public String adID;
    public String openID;
    public String token;
    //MARK: 请求的header
    public Map getPubReqDic() {
        return getPubReqDicInner();
    }
    /**
     * adID and openID are loaded at most once per process and are kept in separate
     * SharedPreferences files, so they stay the same across launches until the app data is
     * cleared.
     */
    private Map getPubReqDicInner() {
        if (adID == null) {
            final String PREFS_NAME = "adID.xml";
            final String PREF_VERSION_CODE_KEY = "adID.key";
            SharedPreferences prefs = HUAN_D.rootApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            final String defaultValue = null;
            adID = prefs.getString(PREF_VERSION_CODE_KEY, defaultValue);
            boolean hasRecode = false;
            if (adID != null) {
            	hasRecode = true;
            }
            if (hasRecode == false) {
                // The device's ANDROID_ID is used unless it is null or equals the one specific
                // value checked below; in both of those cases an MD5 of a random UUID is used
                // instead.
                String androidID = Settings.Secure.getString(HUAN_D.rootApp.getContentResolver(), Settings.Secure.ANDROID_ID);
                adID = androidID;
                if ((adID == null || "9774d56d682e549c".equals(adID))) {
                    adID = HUAN_F.md5(UUID.randomUUID().toString());
                }
                // 储存
                SharedPreferences.Editor editor = prefs.edit();
				editor.putString(PREF_VERSION_CODE_KEY, adID);
				editor.apply();
            }
        }
        //MARK: 获取openID
        if (openID == null) {
            final String PREFS_NAME = "openID.xml";
            final String PREF_VERSION_CODE_KEY = "openID.key";
            SharedPreferences prefs = HUAN_D.rootApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            final String defaultValue = null;
            openID = prefs.getString(PREF_VERSION_CODE_KEY, defaultValue);
            boolean hasRecode = false;
            if (openID != null) {
            	hasRecode = true;
            }
            if (hasRecode == false) {
                // Unlike adID, openID is never derived from the device; it is always an MD5 of a
                // random UUID.
                openID = HUAN_F.md5(UUID.randomUUID().toString());
                // 储存
                SharedPreferences.Editor editor = prefs.edit();
				editor.putString(PREF_VERSION_CODE_KEY, openID);
				editor.apply();
            }
        }
        //MARK: 硬件信息

        //设备型号
        String modelDevice = Build.MODEL;//设备型号
        // Joins model name, SDK level and release, for example "Pixel,30,11".
        String model = String.format("%s,%s,%s", modelDevice, Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
        //语言国家
        String lan_country = String.format("%s-%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        //请求数据
        Map newDic = new HashMap();
        HUAN_F.set(newDic,"adID",adID);
        HUAN_F.set(newDic,"openID",openID);
        HUAN_F.set(newDic,"PID","20180101");
        HUAN_F.set(newDic,"VID",VID);
        HUAN_F.set(newDic,"name",displayName);
        HUAN_F.set(newDic,"isAndroid",1);//安卓
        HUAN_F.set(newDic,"language",lan_country);//语言和国家
        HUAN_F.set(newDic,"model",model);//型号
        // Sends the counter maintained in finishedBlockInner, as a string.
        HUAN_F.set(newDic,"ADTimes",HUAN_F.getStr(publicParamDicM,"IMEA_ADTIMES"));
        HUAN_F.set(newDic,"OSW",HUAN_D.WIDTH_SCREEN());
        HUAN_F.set(newDic,"OSH",HUAN_D.HEIGHT_SCREEN());
        HUAN_F.set(newDic,"OSV",Build.VERSION.RELEASE);
        HUAN_F.set(newDic,"token",token);
        HUAN_F.set(newDic,"isDebug",0);
        return newDic;
    }
    public static String decompress(byte[] b) {
        return decompressGuard(b);
    }
    /**
     * Inflates zlib data in 1024-byte chunks until the stream ends. It stops early, keeping the
     * output so far, when inflate returns 0 while needing more input or a preset dictionary. If
     * inflation throws, b still holds the input, so the original bytes are returned as a string.
     * Null or empty input gives "".
     */
    private static String decompressGuard(byte[] b) {
        if (b == null || Array.getLength(b) ==0) {
            return "";
        }
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(b,0,b.length);
        ByteArrayOutputStream o = new ByteArrayOutputStream(b.length);
        try {
            byte[] buf = new byte[1024];
            while(!decompresser.finished()){
                int i = decompresser.inflate(buf);
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    break;
                }
                o.write(buf, 0, i);
            }
            b = o.toByteArray();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        decompresser.end();
        return new String(b);
    }
    public static String base64_de(String s) {
        return base64_deInner(s);
    }
    /**
     * Reverses base64_enInner. Letters and digits are mirrored within their range (A↔Z, b↔y, 0↔9),
     * "-" becomes "/" and "(" becomes "+", and the last character gives the number of "=" to add
     * back. Example: "zTp8" mirrors to "aGk1", the final 1 becomes one "=", and "aGk=" decodes to
     * "hi".
     */
    private static String base64_deInner(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        StringBuilder s_m = new StringBuilder();
        for (int idx=0; idx<s.length(); idx++) {
            char s_c = s.charAt(idx);
            if (s_c >= 'A' && s_c <= 'Z') {
                s_c = (char) ((int)'Z' - (s_c - (int)'A'));
            }else if (s_c >= 'a' && s_c <= 'z') {
                s_c = (char) ((int)'z' - (s_c - (int)'a'));
            }else if (s_c >= '0' && s_c <= '9') {
                s_c = (char) ((int)'9' - (s_c - (int)'0'));
            }
            //两个特殊符号
            if (s_c == '-') {
                s_c = '/';
            }else if (s_c == '(') {
                s_c = '+';
            }
            s_m.append(s_c);
        }
        //计算“=”号的个数
        if (s_m.length() > 0) {
            String s_sub = s_m.substring(s_m.length() - 1, s_m.length());
            int equalCount = 0;
            try {
                // A non-digit last character leaves the count at 0, but that character is still
                // removed below.
                equalCount = Integer.parseInt(s_sub);
            } catch (Exception e) {
                HUAN_F.log(e.getMessage());
            }
            s_m.deleteCharAt(s_m.length() - 1);
            for (int idx=0; idx<equalCount; idx++) {
                s_m.append("=");
            }
        }
        String data;
        try {
            // Input that is not valid Base64 gives "".
            byte[] dataA = Base64.decode(s_m.toString(),Base64.DEFAULT);
            data = new String(dataA);
        } catch (Exception e) {
            data = "";
            HUAN_F.log(e.getMessage());
        }
        return data;
    }
    public static String base64_en(String data) {
        return base64_enInner(data);
    }
    private static String base64_enInner(String data) {
        if (data == null || data.length() == 0) {
            return "";
        }
        byte[] barr = data.getBytes();
        // Base64.DEFAULT inserts line breaks; removing them lets the loop below find the real
        // trailing "=" characters.
        String s = Base64.encodeToString(barr, Base64.DEFAULT).replace("\n", "");
        //计算尾部“=”的个数
        StringBuilder s_m = new StringBuilder(s);
        int equalCount = 0;
        // Strips the trailing "=" padding; Base64 output has at most two, so the loop stops before
        // the builder is empty.
        while (true) {
            String s_sub = s_m.substring(s_m.length() - 1, s_m.length());
            if (s_sub.equals("=")) {
                s_m.deleteCharAt(s_m.length() - 1);
                equalCount += 1;
            }else{
                break;
            }
        }
        // The padding count (0 to 2) is appended as a digit and then mirrored like the other
        // digits, so "hi" ends as "zTp8", with 1 turned into 8.
        s_m.append(String.format("%s", equalCount));
        StringBuilder s_r = new StringBuilder();
        for (int idx=0; idx<s_m.length(); idx++) {
            char s_c = s_m.charAt(idx);
            if (s_c >= 'A' && s_c <= 'Z') {
                s_c = (char) ((int)'Z' - (s_c - (int)'A'));
            }else if (s_c >= 'a' && s_c <= 'z') {
                s_c = (char) ((int)'z' - (s_c - (int)'a'));
            }else if (s_c >= '0' && s_c <= '9') {
                s_c = (char) ((int)'9' - (s_c - (int)'0'));
            }
            //两个特殊符号
            if (s_c == '/') {
                s_c = '-';
            }else if (s_c == '+') {
                s_c = '(';
            }
            s_r.append(s_c);
        }
        return s_r.toString();
    }

}

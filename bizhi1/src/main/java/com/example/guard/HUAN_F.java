/*
 * Static helpers for loosely typed data, app file storage and Android views. Untyped values (Maps,
 * Lists, arrays, Strings) are read through get and then converted by toString/toInt/toList/toMap.
 * Any failure is logged and replaced by an empty or zero default, so callers rarely see exceptions
 * or nulls. read and write resolve names through getFilePath and convert JSON text with toJsonObj
 * and toJsonStr. refreshDownloadChapterTitle chains all of these to rebuild one book's
 * downloaded-chapter summary from stored JSON files.
 */
package com.example.guard;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//================ 函数 ================
@SuppressWarnings("rawtypes")
public class HUAN_F{

    // 常量
    public static final int HTTP_PORT = 8000;

	// obj转字符串
	public static String toJsonStr(Object fromObj) {
        // Gson serializes first, then a String input replaces the result, so the text is used
        // verbatim: "abc" yields abc rather than the quoted "\"abc\"".
        Gson gson = new Gson();
		String jsonStr = gson.toJson(fromObj);
		if(fromObj instanceof String){
            jsonStr = (String)fromObj;
        }
		return jsonStr;
	}
	
	// 字符串转obj，解析失败返回 null
    @SuppressWarnings("unchecked")
	public static Object toJsonObj(String jsonStr) {
        // Text that does not start with { or [ comes back unchanged as the String, including text
        // with leading whitespace.
        Object jsonObj = jsonStr;
        Gson gson = new Gson();
        try {
            // Gson parses into untyped Map and List, so JSON numbers arrive as Double values such
            // as 1.0; the toInt and toLong helpers parse through Double for this reason.
            if (jsonStr.matches( "^\\{[\\s\\S]*") ) { // {开头，表明是map
                jsonObj = gson.fromJson(jsonStr, Map.class);
            } else if (jsonStr.matches( "^\\[[\\s\\S]*") ) { // [开头，表明是list
                jsonObj = gson.fromJson(jsonStr, List.class);
            }
        } catch (Exception e) {
            log(e.getMessage());
            // A null jsonStr or malformed JSON lands here, so callers get null instead of an
            // exception.
            jsonObj = null;
        }
        return jsonObj;
	}

	// 当前时间戳 秒为单位
	public static long time(){
		// Integer division truncates, so a millisecond value of 1999 gives 1 second.
		return  new Date().getTime()/1000;
	}

    // 获取长度 约等于 .length
	// 未判断 null 会请求nil出错
    public static int len(Object fromObj) {
        int len = 0;

        // Types outside String, List, Set, array and Map (for example Integer) also fall through
        // every branch and report 0.
        if(fromObj == null){return len;}

        if(fromObj instanceof String){
            String str = (String) fromObj;
            len = str.length();
        }
        else if(fromObj instanceof java.util.List){
            List list = (List) fromObj;
            len = list.size();
        }
        else if(fromObj instanceof java.util.Set){
            Set set = (Set) fromObj;
            len = set.size();
        }
        else if(fromObj.getClass().isArray()){
            len = Array.getLength(fromObj);
        }
        else if(fromObj instanceof java.util.Map){
            Map map = (Map) fromObj;
            len = map.size();
        }

        return len;
    }

	// split
    public static String [] split(String regex, String str){
        // A null str yields a one-element array holding the empty string, so callers can index [0]
        // safely.
        if(str == null){
            String [] arr = {""};
            return arr;
        }
        else if(regex == null){
            String [] arr = {str};
            return arr;
        }
        else{
            // String.split drops trailing empty strings, so "a/b/" gives two elements.
            return str.split(regex);
        }
    }

    // 获取字符出现的位置
	public static int getIdx(String str, String subStr) {
		// Defaults to the first occurrence.
		return getIdx(str, subStr, 1);
	}
    /**
     * Returns the index of the nth occurrence. Example: ("a,b,c", ",", 2) accumulates 2 then
     * 4, and subtracting the separator length gives 3. nth 0 or a null str gives -1.
     */
    public static int getIdx(String str, String subStr, int nth) {
        if (str == null || nth == 0) {
            return -1;
        }
        int result = 0;
        for (int i = 0; i < nth; i++) {
            // Each pass searches only the remainder after the previous match, and result
            // accumulates absolute offsets past each match.
            int idx = str.indexOf(subStr);
            if (idx >= 0) {
                result = result + idx + subStr.length();
                str = str.substring(idx + subStr.length());
            } else {
                // A missing occurrence sets -1, but the loop still runs its remaining passes over
                // the unchanged string.
                result = -1;
            }
        }

        // Only a positive total is adjusted back to the match start, so a first match at index 0
        // stays 0 and -1 stays -1.
        if (result > 0) {
            result = result - subStr.length();
        }
        return result;
    }

	// dic 所有 key
    @SuppressWarnings("unchecked")
    public static List keys(Map map) {
		List list = new ArrayList();
		// Keys are copied into a new list in the map's own iteration order, so later changes to
		// the list do not touch the map.
		Set keys = map.keySet();
		for (Object key : keys) {
			list.add(key);
		}
        return list;
	}

	// dic 所有条目
    @SuppressWarnings("unchecked")
	public static List vals(Map map) {
		List list = new ArrayList();
		// Each element is a Map.Entry object that holds both key and value, not the bare value.
		Set entries = map.entrySet();
		for (Object entry : entries) {
			list.add(entry);
		}
		return list;
	}

    // md5
    public static String md5(String string) {
        // Create MD5 Hash
        try {
            // Any exception (for example a null input) is caught below and turns into an empty
            // string result.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder("");
            for (int i = 0; i < messageDigest.length; i++) {
                // Signed bytes are shifted into 0..255: byte -1 becomes 255 and prints "ff".
                int item = messageDigest[i];
                if(item < 0){
                    item += 256;
                }
                // Values below 16 get a leading zero so every byte takes two hex digits: 10 prints
                // "0a", which keeps the output at 32 characters.
                if(item < 16){
                    hexString.append( "0" );
                }
                hexString.append( Integer.toHexString( item ));
            }
            return hexString.toString();
        } catch (Exception e) {
            log(e.getMessage());
        }
        return "";
    }
    
    // 正则匹配，两边带 / 时先去掉
    public static String match(String regStr, String str) {
        // Both ends must be slashes for stripping, so "/\\d+/" becomes \d+ while "\\d+/" is used
        // as-is.
        regStr = regStr.startsWith("/") && regStr.endsWith("/") ? regStr.substring(1, regStr.length() - 1) : regStr;
        Pattern pattern = Pattern.compile(regStr);
        Matcher matcher = pattern.matcher(str);
        String result = "";
        // Only the first match is returned: match("\\d+", "ab12c3") gives "12", and no match gives
        // "".
        if (matcher.find()) {
            result = matcher.group();
        }
        return result;
    }

    // 强转 只针对前端传入的值
    public static String toString(Object obj) {
        // byte[] is decoded with the default charset, and null or the literal text "null" both
        // become "", so a missing value and a sent "null" look the same.
        return obj != null ? (obj instanceof byte[] ? new String((byte[])obj) : ("null".equals(obj) ? "" : obj.toString())): "";
    }

    public static int toInt(Object obj) {
        int i = 0;
        if(obj != null){
            try {
                // Parsing through Double accepts "3.9" (gives 3) and Gson's 5.0 (gives 5). The
                // cast truncates toward zero and clamps out-of-range values, so "1e10" gives
                // 2147483647. Unparseable text leaves 0.
                i = (int) Double.parseDouble(String.valueOf(obj));
            } catch (Exception e) {
                log(e.getMessage());
            }
        }
        return i;
    }

    public static long toLong(Object obj) {
        long i = 0;
        if(obj != null){
            try {
                // Same Double route as toInt, with truncation toward zero and clamping to the long
                // range.
                i = (long) Double.parseDouble(String.valueOf(obj));
            } catch (Exception e) {
                log(e.getMessage());
            }
        }
        return i;
    }

    public static double toDouble(Object obj) {
        double i = 0;
        if(obj != null){
            try {
                // Null and unparseable input both leave the default 0.
                i = Double.parseDouble(String.valueOf(obj));
            } catch (Exception e) {
                log(e.getMessage());
            }
        }
        return i;
    }

	// 支持不同格式的类型强转
    // 强转的时候 不能判len了 因为不确定是map还是list
    // 所以返回的时候 最好返回空 判断len
    public static byte[] toBytes(Object obj) {
        byte [] bytes = null;
        try{
            // A wrong type throws ClassCastException, which is caught; a null passes the cast and
            // is handled by the default below.
            bytes = (byte[]) obj;
        }
        catch (Exception e){
            log(e.getMessage());
        }

        // When the cast succeeds, the same array object is returned, not a copy.
        return bytes != null ? bytes : new byte[0];
    }

    public static List toList(Object obj) {
        List list = null;
        try{
            // The cast shares the caller's list, so changes to the result change the original
            // container.
            list = (List) obj;
        }
        catch (Exception e){
            log(e.getMessage());
        }

        // The fresh empty list is detached, so adding to it does not write back into any parent
        // structure.
        return list != null ? list : new ArrayList();
    }

    public static Map toMap(Object obj) {
        Map map = null;
        try{
            // Like toList, a successful cast returns the same Map object held by the parent, so
            // edits to it are visible through the parent.
            map = (Map) obj;
        }
        catch (Exception e){
            log(e.getMessage());
        }
        // A missing or non-map value yields a new empty HashMap, which lets callers chain getMap
        // and len without null checks.
        return map != null ? map : new HashMap();
    }

	// dic value obj
    @SuppressWarnings("unchecked")
	public static Object get(Object obj, Object k) {
        Object v = null;
        if (obj != null) {
            try {
                // Maps use the key as given, while Lists and arrays convert it with toInt, so 2,
                // "2" and 2.0 all address index 2.
                if (obj instanceof Map) {
                    v = ((Map) obj).get(k);
                } else if (obj instanceof List) {
                    v = ((List) obj).get(toInt(k));
                } else if (obj.getClass().isArray()) {
                    v = Array.get(obj, toInt(k));
                }
            } catch (Exception e) {
                // An out-of-range index lands here and leaves v as null.
                log(e.getMessage());
            }
        }
        return v;
	}

    @SuppressWarnings("unchecked")
    public static Object del(Object obj, Object k) {
        Object v = null;
        try {
            // Map.remove returns the previous value, or null if the key was absent.
            if (obj instanceof Map) {
                v = ((Map) obj).remove(k);
            } else if (obj instanceof List) {
                // toInt yields an int, so this calls List.remove(int index) and returns the
                // removed element, not remove(Object).
                v = ((List) obj).remove(toInt(k));
            } else if (obj.getClass().isArray()) {
                Object[] a = new Object[Array.getLength(obj) - 1];
                for (int i = 0; i < Array.getLength(obj) - 1; i++) {
                    if (i < toInt(k)) {
                        a[i] = Array.get(obj, i);
                    } else {
                        a[i] = Array.get(obj, i + 1);
                    }
                }
            }
        } catch (Exception e) {
            log(e.getMessage());
        }
        return v;
    }
    
    // 取不同类型的值
    public static String getStr(Object obj, Object k) {
        return toString(get(obj, k));
    }

    public static int getInt(Object obj, Object k) {
        return toInt(get(obj, k));
    }

    public static long getLong(Object obj, Object k) {
        return toLong(get(obj, k));
    }

    public static double getDouble(Object obj, Object k) {
        return toDouble(get(obj, k));
    }

    public static List getList(Object obj, Object k) {
        return toList(get(obj, k));
    }

    public static Map getMap(Object obj, Object k) {
        return toMap(get(obj, k));
    }

    // 设置 set
    @SuppressWarnings("unchecked")
	public static Object set(Object obj, Object k, Object v) {
        Object sObj = null;
        try {
            if (obj instanceof Map) {
                // Map.put and List.set both return the value that was replaced.
                sObj = ((Map) obj).put(k, v);
            } else if (obj instanceof List) {
                sObj = ((List) obj).set(toInt(k), v);
            } else if (obj.getClass().isArray()) {
                // Array.set returns nothing, so sObj stays null for arrays; a value of the wrong
                // type for a primitive array throws and is logged.
                Array.set(obj, toInt(k), v);
            }
        } catch (Exception e) {
            log(e.getMessage());
        }
        return sObj;
	}

    @SuppressWarnings("unchecked")
    public static Object addAll(Object obj, Object k) {
        Object sObj = null;
        try {
            // Maps merge in place and the result stays null even on success.
            if(Map.class.isInstance(obj) && Map.class.isInstance(k)){
                ((Map)obj).putAll((Map) k);
            }
            else if(List.class.isInstance(obj) && List.class.isInstance(k)){
                // List.addAll returns a Boolean that reports whether the list changed.
                sObj = ((List) obj).addAll((List) k);
            }
            else if(obj.getClass().isArray() && k.getClass().isArray()){
                // 数组不合并
            }
        } catch (Exception e) {
            log(e.getMessage());
        }
        return sObj;
    }

    public static boolean isExist(String filePath) {
        // Empty or null paths are rejected before resolution, since getFilePath would return "".
        if (len(filePath) == 0) {
            return false;
        }
        // Resolution can create the target folder as a side effect, even when the file itself does
        // not exist.
        filePath = getFilePath(filePath);
        File file = new File(filePath);

        return file.exists();
    }

    public static String getFilePath(String file_path) {
        if (len(file_path) == 0) {
            return "";
        }
        else if (new File(file_path).exists()) {
            // A path that already exists, such as an absolute path from getFilePath, is returned
            // unchanged, so resolving twice is stable.
            return file_path;
        }

        String directory = "data";
        String file_name = "";
        String file_suffix = "data";

        int endIdx = file_path.lastIndexOf(".");

        if (endIdx < 0) { // 路径上没有点，表明没有后缀
            // URLs are named by their MD5 hash, so any URL maps to a 32-character file name with
            // no slashes.
            if (file_path.startsWith("http")) {
                file_name = md5(file_path);
            } else {
                file_name = file_path;
            }
            file_suffix = "data";
        } else { // 路径上有点，表明可能有后缀
            if (file_path.startsWith("http")) {
                file_name = md5(file_path);
            } else {
                file_name = file_path.substring(0, endIdx);
                // Only the second segment is kept: "FILE_ChapterArr_7/FILE_Chapter_3_Dic.json"
                // yields file name FILE_Chapter_3_Dic, and deeper segments are ignored.
                String [] l = split("\\/", file_name);
                if(len(l) > 1){
                    file_name = l[1];
                }
            }

            file_suffix = file_path.substring(endIdx + 1);
            if(file_suffix.contains("/")){
                file_suffix = "data";
            }
        }

        // Downloaded URLs go to the "image" folder. Other paths use their first segment as the
        // folder, or an empty folder when there is no slash, as for "FILE_finishArrDic.json".
        if (file_path.startsWith("http")) {
            directory = "image";
        }
        else {
            directory = "";
            // The full path is split here, so for "FILE_ChapterArr_7/FILE_Chapter_3_Dic.json" the
            // folder is FILE_ChapterArr_7.
            String [] l = split("\\/", file_path);
            if(len(l) > 1){
                directory = l[0];
            }
        }


        String directoryPath = null;
        Context context = HUAN_D.rootApp.getApplicationContext();
        //判断sd卡是否存在
        try {
            // External app storage is used when mounted or built in (not removable).
            // getExternalFilesDir can return null, and the resulting exception is caught.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !Environment.isExternalStorageRemovable()){
                directoryPath =context.getExternalFilesDir(directory).getAbsolutePath();
            }
        } catch (Exception e) {
            log(e.getMessage());
        } finally {
            // The finally block guarantees a directory: any failure or skipped branch falls back
            // to internal storage plus the same folder name.
            if (directoryPath == null) {
                directoryPath = context.getFilesDir() + File.separator + directory;
            }
        }

        // 没有文件夹的话 创建文件夹
        File dirFile = new File(directoryPath);
        // The folder is created up front so a later FileOutputStream on the returned path does not
        // fail for lack of a parent directory.
        if (!dirFile.exists()) {//如果不存在 创建文件夹
            dirFile.mkdirs();
        }

        // 拼接文件路径
        file_path = String.format("%s/%s.%s", directoryPath, file_name, file_suffix);
        // Everything from the first ? to the end is removed, so the URL example above ends as
        // <dir>/image/<md5>.png.
        file_path = file_path.replaceAll("\\?.*", ""); // 把后面参数【?qrcode=xx】去掉

        return file_path;
    }

    // 获取数据目录
    public static String getFilePathDirectory(){
        return getFilePathDirectory("");
    }

    public static String getFilePathDirectory(String folder){
        // A null folder becomes "", which points at the storage root itself.
        folder = folder != null ? folder : "";
        String directoryPath = null;
        Context context = HUAN_D.rootApp.getApplicationContext();
        try {
            //判断sd卡是否存在
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !Environment.isExternalStorageRemovable()){
                // Uses the same storage choice and fallback as getFilePath but creates no
                // directory.
                directoryPath =context.getExternalFilesDir(folder).getAbsolutePath();
            }
        } catch (Exception e) {
            log(e.getMessage());
        } finally {
            if (directoryPath == null) {
                directoryPath = context.getFilesDir() + File.separator + folder;
            }
        }
        return directoryPath;
    }

    // 读取文件，如果是json转为obj
    public static Object read(String filePath) {
        Object fileObject = null;
        try {
            InputStream inputStream = null;
            // Paths under /assets are loaded as class-loader resources of the app object's class
            // instead of from storage; a missing resource leaves the stream null and the result
            // null.
            if(filePath.startsWith("/assets")) {
                inputStream = HUAN_D.rootApp.getClass().getResourceAsStream(filePath);
            }
            else{
                // Other names are resolved through getFilePath, so the same short name used by
                // write reaches the same file.
                File file = new File(getFilePath(filePath));
                if(file.exists()){
                    inputStream = new FileInputStream(file);
                }
            }

            // A missing file leaves fileObject null; callers such as toMap turn that into an empty
            // container.
            if (inputStream != null) {
                ByteArrayOutputStream byteArrayOutputStream  = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                //将流保存到ByteArrayOutputStream和字节数组中
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    byteArrayOutputStream.write(buf,0,len);
                }
                inputStream.close();
                //字节数组
                String  res = byteArrayOutputStream.toString();
                // Only names ending in json are parsed, and the result can be a Map, a List, the
                // raw text or null. The String is decoded with the default charset.
                if (filePath.endsWith("json")) {
                    fileObject = toJsonObj(res);
                }
                else {
                    // Non-JSON files come back as raw bytes, so callers choose their own decoding
                    // via toString.
                    fileObject = byteArrayOutputStream.toByteArray(); // 不用管编码
                }
            }
        } catch (Exception e) {
            log(e.getMessage());
        }

        return fileObject;
    }

	// 写文件 如果是json obj转为str
    // 说写数据 肯定不是asset里
	public static boolean write(String filePath, Object contentObj) {
        try {
            File file = new File(getFilePath(filePath));
            byte [] bytes = null;
            // The json suffix wins over the content type, and toJsonStr writes a String payload
            // verbatim rather than re-quoting it.
            if (filePath.endsWith("json")) {
                bytes = toJsonStr(contentObj).getBytes(); // 不用管编码
            }
            else if(contentObj instanceof String) {
                bytes = ((String)contentObj).getBytes();
            }
            else {
                // Content that is neither String nor byte[] becomes an empty array through
                // toBytes, so the file is truncated to zero bytes and write still returns true.
                bytes = toBytes(contentObj);
            }

            // FileOutputStream without append overwrites any existing file.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.close();

            return true;
        } catch (Exception e) {
            log(e.getMessage());
        }
        return false;
	}

	// 新建文件夹
	public static boolean mkdir(String filePath) {
		File folder = new File(filePath);
        if(!folder.exists()){
            // Returns true when the folder already exists, so callers can treat true as "folder is
            // present".
            return folder.mkdirs(); // mkdirs 代表多层目录 就算上层目录不存在 也可以创建 比较方便
        }
        return true;
	}

	// 删文件  删数据 肯定不是asset里
	public static boolean rm(File file) {
        if (!file.exists()) {
            return false;
        }
        // Plain files are deleted directly; directories must be emptied first, because File.delete
        // fails on a non-empty directory.
        if (file.isFile()) {
            return file.delete();
        }

        // Children are removed depth-first, and their individual results are ignored; only the
        // final delete of this directory decides the return value.
        File[] files = file.listFiles();
        for (File f : files) {
            rm(f);
        }
        return file.delete();
    }

    public static boolean rm(String filePath) {
        if (len(filePath) == 0) {
            return false;
        }
        filePath = getFilePath(filePath);
        return rm(new File(filePath));
    }

	// 文件大"小"
	public static long du(File file) {
        long size = 0;
        // 首先判断是否是文件
        if (file.isFile()) {
            // 是文件，就统计文件大小
            return file.length();
        }
        // 判断是否是文件夹
        else if (file.isDirectory()) {
            // 如果是文件夹，就递归统计子文件大小
            File[] files = file.listFiles();
            // Sizes are summed recursively over all descendants; entries that are neither file nor
            // directory add 0.
            for (File f : files) {
                size += du(f);
            }
        }
        return size;
	}


    // 展示view
    public static void addView(View subview, ViewGroup superView) {
	    // Android refuses to add a view that still has a parent, so the view is detached first;
	    // this also lets a view move between containers.
	    if(subview != null && subview.getParent() != null){
            ((ViewGroup)subview.getParent()).removeView(subview);
        }
        // A null superView still detaches the subview, so the call then behaves like delView.
        if(subview != null && superView != null){
            superView.addView(subview);
        }
    }


    // 移除view
    public static void delView(View subview) {
        // Does nothing for a null view or one that is not attached.
        if(subview != null && subview.getParent() != null){
            ((ViewGroup)subview.getParent()).removeView(subview);
        }
    }
    
    // 透明度
    public static void setAlpha(float alpha, View view){
        // Null views are ignored so callers can pass possibly missing views.
        if(view != null){
            view.setAlpha(alpha);
        }
    }

    // 下载章节在书架显示回显
    @SuppressWarnings("unchecked")
    public static void refreshDownloadChapterTitle(String bookID) {
        // 拿字典
        Map finishArrDic = toMap(read("FILE_finishArrDic.json"));
        // model is the same Map object stored inside finishArrDic, so edits to it also change
        // finishArrDic; a book without an entry stops here.
        Map model = getMap(finishArrDic, bookID);
        if (len(model) == 0) {
            return;
        }

        // 重新设置 kXiaoDownloadedChapterTitles 章节列表
        String chapterTitles = "";
        String downloadFinishDictKey = String.format("FILE_%s_finishedDic.json", bookID);
        Map finishedDict = toMap(read(downloadFinishDictKey));
        // JSON object keys are Strings, so the unchecked String view of the key set holds for maps
        // read from JSON.
        Set<String> keys = finishedDict.keySet();
        for (String key : keys) {
            // Gson stores the status as 1.0, and getInt turns it into 1; any other value or a
            // missing value means the chapter is skipped.
            if (getInt(finishedDict, key)!= 1) {
                continue;
            }
            // This name resolves through getFilePath to
            // <storage>/FILE_ChapterArr_<bookID>/FILE_Chapter_<key>_Dic.json.
            String curLocationPath = String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", bookID, key);
            String title = getStr(toMap(read(curLocationPath)), "chapterTitle");
            // The length is checked before appending, so the text can exceed 20 characters. With
            // 12-character titles, the second title makes it 25 and the third pass breaks.
            if (len(chapterTitles) > 20){
                break;
            } else if (len(chapterTitles) == 0){
                chapterTitles = title;
            } else {
                chapterTitles = chapterTitles+ " "+title;
            }

        }

        // 把章节列表写回 model 并保存到 finishArrDic
        if (len(chapterTitles) > 0){
            // The summary is stored only when at least one non-empty title was found, so the file
            // is left untouched otherwise.
            model.put("kXiaoDownloadedChapterTitles", chapterTitles);
            // The put re-stores the same model object, and writing under the same name read above
            // makes the change persist.
            finishArrDic.put(bookID, model);
            String downloadFinishArrKey = "FILE_finishArrDic.json";
            write(downloadFinishArrKey, finishArrDic);
        }
    }

    // 日志（不输出）
    public static void log(String logStr){
    }

}

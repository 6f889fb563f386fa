/*
 * Keeps local copies of home-page banner images in step with a server list and reads them back as
 * bitmaps. Banner n (1-based) lives in a directory named "homebanner" + n. Each download goes into
 * a subdirectory of it, named by the item's "updated" time in epoch milliseconds. setBannerImages
 * walks the server items and lets downloadBannerImages decide per item whether to fetch again.
 * showBannerImages later picks the greatest-named subdirectory and decodes its first file, so the
 * time-named subdirectory serves as both version marker and image location.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.pc.utilsplus.FileUtils;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;
import com.medutilities.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerImageUtils {

    /**
     * 下载首页图片墙
     *
     * @param url
     * @param fileUrl
     * @param context
     */
    public void downloadImageWall(String url, String fileUrl,
                                  Context context) {

        // Both callbacks only print the result; nothing in this class waits for or checks the
        // download.
        CloudUtils.downloadBannerImage(context, url, fileUrl,
                new TextResultHandler() {

                    @Override
                    protected void onSuccess(int statusCode, String result) {

                        System.out.println(result);
                    }

                    @Override
                    protected void onFailure(int statusCode, String result) {

                        System.out.println(result);
                    }
                });

    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone, and returns null when the text does
     * not match.
     */
    public Date strToDate(String strDate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;

        try {

            date = sdf.parse(strDate);

        } catch (ParseException e) {

            e.printStackTrace();

        }

        return date;

    }

    /**
     * Turns a subdirectory name back into epoch milliseconds; a name that is not a number throws
     * NumberFormatException.
     */
    public long strToLong(String strDate) {

        return Long.parseLong(strDate);

    }

    /**
     * Same parse as strToDate, applied to the item's "updated" field and returned as epoch
     * milliseconds.
     */
    public long getUpdated(JSONObject json) {

        String strDate = JsonUtils.getStr(json, "updated");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date getDate = null;

        try {

            getDate = sdf.parse(strDate);

        } catch (ParseException e) {

            e.printStackTrace();

        }

        return getDate.getTime();

    }

    // 获取Banner图片路径

    public String getImageFilePath(String Path) {

        // Takes the first entry listFiles returns and builds its full path. Returns null when the
        // directory is missing, is not a directory, or is empty.
        File[] files = new File(Path).listFiles();

        String imgFilePath = null;

        if (files != null && files.length >= 1) {

            String imgFileName = files[0].getName();

            imgFilePath = Path + "/" + imgFileName;

        }

        return imgFilePath;

    }

    // 获取Banner图片根目录的最大文件名字

    public String getFiles(String Path) {

        // With two or more entries, only subdirectories are compared, using String.compareTo, and
        // the last one after sorting wins. With exactly one entry, its name is returned whatever
        // its kind, and a missing or empty directory gives null. Example: subdirectories "500" and
        // "800" give "800".
        List<String> lstFile = new ArrayList<String>();

        File[] files = new File(Path).listFiles();

        String fileTimeName = null;

        if (files != null) {

            if (files.length > 1) {

                for (int i = 0; i < files.length; i++) {

                    File f = files[i];

                    if (f.isDirectory())
                        lstFile.add(f.getName());

                }

                Collections.sort(lstFile, new Comparator<String>() {

                    @Override
                    public int compare(String lhs, String rhs) {

                        return lhs.compareTo(rhs);

                    }

                });

                fileTimeName = lstFile.get(lstFile.size() - 1);

            } else if (files.length == 1) {

                fileTimeName = files[0].getName();

            }

        }

        return fileTimeName;

    }

    // 获取Banner对象

    public Bitmap showBannerImages(int i) {

        Bitmap bitmap = null;

        // The index is 0-based here while directory names are 1-based, so i = 0 reads
        // "homebanner1".
        String bannerFileName = "homebanner" + (i+1);
        String url = FileUtils.getImageFilePath(bannerFileName);

        String fileTimeName = getFiles(url);
        // When fileTimeName is null, this path ends in "/null", which normally lists nothing, so
        // imagePath is also null and no bitmap is decoded.
        String imagePath = getImageFilePath(url + "/" + fileTimeName);

        // Any read failure is ignored, and null is returned, as for a missing image.
        try {

            if (fileTimeName != null && imagePath != null) {

                FileInputStream in = new FileInputStream(imagePath);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            }

        } catch (IOException e) {

        }

        return bitmap;

    }

    // 获取目录下第一个文件的名字

    public String getImageUrl(String Path) {

        // Returns only the name of the first listed entry, not a path, or null when nothing is
        // listed.
        String imgName = null;
        File[] files = new File(Path).listFiles();

        if (files != null && files.length > 0) {

            imgName = files[0].getName();

        }

        return imgName;

    }

    // 设置Banner图片，URL和更新时间，并判断是否下载

    public void setBannerImages(Context context, JSONArray itemsJson) {
        if (itemsJson != null) {
            // Item i of the array maps to banner i + 1, so array order decides which slot each
            // banner fills; the item's "link" is saved for that same slot.
            int i_ge = itemsJson.length();
            for (int i = 0; i < i_ge; i++) {

                JSONObject item = JsonUtils.getJson(itemsJson, i);

                String bannerFileName = "homebanner" + (i+1);
                String url = FileUtils.getImageFilePath(bannerFileName);

                String directUrl = JsonUtils.getStr(item, "link");
                downloadBannerImages(context, item, i);
                UserManager.setNewBanner(context, directUrl, i + 1);
            }
        }
    }

    public void downloadBannerImages(Context context, JSONObject item, int i) {

        // Compares the newest local subdirectory name with the item's "updated" time. With no
        // local copy or an older one, it downloads into a fresh subdirectory named by the new
        // time; with an equal or newer one, it downloads only when that subdirectory holds no
        // file. Example: local "500" and new time 800 take the last branch and download into
        // .../800, while local "800" with an image present does nothing.
        String newStrDate = JsonUtils.getStr(item, "updated");
        String bannerFileName = "homebanner" + (i + 1);

        String url = FileUtils.getImageFilePath(bannerFileName);

        String fileTimeName = getFiles(url);

        String imagePath = getImageFilePath(url + "/" + fileTimeName);

        JSONObject imageJson = JsonUtils.getJson(item, "image");
        String downloadUrl = JsonUtils.getStr(imageJson, "url");

        if (newStrDate != null) {

            Date newDate = strToDate(newStrDate);

            // No subdirectory yet, so this is the first download for this slot.
            if (fileTimeName == null) {

                FileUtils.setRootFilePath(context, bannerFileName,
                        newDate.getTime() + "");

                downloadImageWall(
                        downloadUrl,
                        url + "/" + newDate.getTime(), context);

            } else if (strToLong(fileTimeName) >= newDate.getTime()) {

                // Up to date by time, yet a folder holding no file still gets a download.
                if (imagePath == null) {

                    FileUtils.setRootFilePath(context, bannerFileName,
                            newDate.getTime() + "");

                    downloadImageWall(downloadUrl, url + "/" + newDate.getTime(), context);

                }

            } else if (strToLong(fileTimeName) < newDate.getTime()) {

                FileUtils.setRootFilePath(context, bannerFileName,
                        newDate.getTime() + "");

                downloadImageWall(downloadUrl,
                        url + "/" + newDate.getTime(), context);

            }

        }

    }

}

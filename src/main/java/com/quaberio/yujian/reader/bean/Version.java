/*
 * Holds one release's details and builds its download address from downloadUrl plus the app's
 * channel id, which needs the application context to be set already.
 */
package com.quaberio.yujian.reader.bean;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.io.Serializable;

/**
 * 软件版本
 */
public class Version implements Serializable {

    /**
     * 版本号
     */
    public String version;
    /**
     * 版本描述
     */
    public String info;
    /**
     * 下载地址
     */
    public String downloadUrl;
    /**
     * 构建版本号
     */
    public int build;
    /**
     * 发布日期
     */
    public String publishDate;

    /**
     * 获取更新地址：实际在原下载地址的基础上，拼接渠道包名。
     */
    public String getDownloadUrl() {
        // A slash is added only when missing, so a base of .../apk/ or .../apk with channel c both
        // give .../apk/c/changreader.apk. A null downloadUrl throws here.
        if (downloadUrl.endsWith("/")) {
            return downloadUrl + ResourceUtils.getChannelId(QReaderApplication.appContext)
                    + "/changreader.apk";
        }
        return downloadUrl + "/" + ResourceUtils.getChannelId(QReaderApplication.appContext)
                + "/changreader.apk";
    }
}

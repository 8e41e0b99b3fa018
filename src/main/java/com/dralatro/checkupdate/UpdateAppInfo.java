/*
 * Holds one update record as filled by UpdateAppUtil. pkg_name and version_code decide whether it
 * is offered, download_url and size drive the download, and force_update of 1 marks an update that
 * cannot be simply declined.
 */
package com.dralatro.checkupdate;

import java.io.Serializable;

public class UpdateAppInfo implements Serializable {

    private static final long serialVersionUID = -2959334880878474707L;

    public String app_name;
    public String update_info;
    public String pkg_name;
    public long update_time;
    public String download_url;
    public String icon;
    public String version;
    public long version_code;
    public long size;
    public int force_update;

    /**
     * Lists every field for logging, with string fields quoted.
     */
    @Override
    public String toString() {
        return "UpdateAppInfo{" +
                "app_name='" + app_name + '\'' +
                ", update_info='" + update_info + '\'' +
                ", pkg_name='" + pkg_name + '\'' +
                ", update_time=" + update_time +
                ", download_url='" + download_url + '\'' +
                ", icon='" + icon + '\'' +
                ", version='" + version + '\'' +
                ", version_code=" + version_code +
                ", size=" + size +
                ", force_update=" + force_update +
                '}';
    }
}

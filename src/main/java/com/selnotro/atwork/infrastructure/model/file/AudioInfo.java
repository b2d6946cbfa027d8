package com.selnotro.atwork.infrastructure.model.file;

import java.io.Serializable;

/**
 * Filled by MediaStoreManager.getAudioList, where title holds the file name taken from the path.
 */
public class AudioInfo implements Serializable {

    /**音频ID*/
    public int audioId;
    /**歌曲名字*/
    public String title;
    /**专辑 */
    public String album;
    /**文件大小*/
    public int size;
    /**文件路径*/
    public String path;
    /**发行年份*/
    public String year;
    /**演唱者*/
    public String artist;
    /*歌曲时长*/
    public int duration;
    /*文件名称*/
    public String display_name;
    /*添加时间*/
    public long addDate;

}

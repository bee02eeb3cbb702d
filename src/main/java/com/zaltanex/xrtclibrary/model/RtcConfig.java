/*
 * Serializable video and audio settings for an RTC session, built with the default constructor and
 * chainable setters.
 */
package com.zaltanex.xrtclibrary.model;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * All fields are wrapper types, so anything left unset reads as null; the boxed Boolean gets
 * getIsWideScreen and setIsWideScreen accessors.
 */
@Data
@Accessors(chain = true)
public class RtcConfig implements Serializable {
    /**
     * 分辨率等级
     */
    private Integer resolutionLevel;
    /**
     * 是否宽屏
     */
    private Boolean isWideScreen;
    /**
     * 视频宽度
     */
    private Integer width;
    /**
     * 视频高度
     */
    private Integer height;
    /**
     * 视频最大帧率
     */
    private Integer fps;
    /**
     * 码率
     */
    private Integer bitrate;
    /**
     * 音频采样率
     */
    private Integer sampleRate;

}

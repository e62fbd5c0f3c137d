package com.midadex.videoslide.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request of /appClient/getAppWallData.htm that carries only the base fields.
 */
public class AppInfoRequestParam extends BaseRequestParam {
}

package com.selnedor.lib.api.response;

import com.selnedor.lib.api.ResponseServer;
import com.selnedor.lib.model.api.AppLatest;

import java.util.List;

/**
 * The apps of one album (category), in the same form as the latest apps.
 */
public class ResponseAppAlbum extends ResponseServer<List<AppLatest>> {
}

/*
 * Binds the generic server response to a list of AppLatest items, the same item type
 * ResponseAppAlbum uses.
 */
package com.selnedor.lib.api.response;

import com.selnedor.lib.api.ResponseServer;
import com.selnedor.lib.model.api.AppLatest;

import java.util.List;

public class ResponseAppLatest extends ResponseServer<List<AppLatest>> {
}

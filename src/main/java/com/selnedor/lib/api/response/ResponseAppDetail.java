/*
 * Binds the generic server response to a list of AppDetail items.
 */
package com.selnedor.lib.api.response;

import com.selnedor.lib.api.ResponseServer;
import com.selnedor.lib.model.api.AppDetail;

import java.util.List;

public class ResponseAppDetail extends ResponseServer<List<AppDetail>> {
}

/*
 * Server response whose payload is a list of AdExchange entries.
 */
package com.selnedor.lib.api.response;

import com.selnedor.lib.api.ResponseServer;
import com.selnedor.lib.model.api.AdExchange;

import java.util.List;

public class ResponseAdExchange extends ResponseServer<List<AdExchange>> {
}

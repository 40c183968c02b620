package com.taldelor.api.common;

import java.util.HashMap;

/** Named settings of the caller, e.g. "taldelor_version". */
public class SendOptions extends HashMap<String, String> {
}

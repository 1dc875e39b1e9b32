// Stand-in for the Adjust SDK's AdjustEvent: an event token with callback parameters, revenue and
// order id.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    final String m_token;
    final Map<String, String> m_callbackParams = new LinkedHashMap<>();
    double m_revenue;
    String m_currency;
    String m_orderId;

    public AdjustEvent(String token) {
        m_token = token;
    }

    public void addCallbackParameter(String key, String value) {
        m_callbackParams.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        m_revenue = revenue;
        m_currency = currency;
    }

    public void setOrderId(String orderId) {
        m_orderId = orderId;
    }
}

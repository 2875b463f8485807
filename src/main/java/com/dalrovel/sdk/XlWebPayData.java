package com.dalrovel.sdk;

/**
 * The purchase in progress: product, payment channel and the order key the server gave for it.
 */
public class XlWebPayData
{
    static XlWebPayData m_Inst = null;

    public String m_xlProductId = "";
    public String m_xlPayment = "";
    public String m_xlOrderKey = "";

    public static XlWebPayData getInst()
    {
        if (m_Inst == null)
            m_Inst = new XlWebPayData();
        return m_Inst;
    }
}

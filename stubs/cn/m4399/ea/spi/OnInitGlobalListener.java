package cn.m4399.ea.spi;

/** Stand-in for the 4399 ExclusiveAgent SDK's init listener. */
public interface OnInitGlobalListener {
    void onActivationState(int state, String retMessage);
}

/*
 * Mutable long box; PaySubmitter stores the order total in cents in it.
 */
package com.baidu.game.publish.base.pay.channel.session;

public class ValueHolder {

    public long value;

    public void setValue(long time) {
        this.value = time;
    }

    public long getValue() {
        return this.value;
    }

}

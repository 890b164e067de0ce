/*
 * Event pairing a DownBean with an int type, plus two nested wrappers that each hold one final
 * DownBean and expose it through getBean.
 */
package com.alviren.loh.model2;

import com.alviren.loh.download.DownBean;

public class DownWorkEvent {
    private int type;
    private final DownBean downBean;

    /**
     * With this constructor the type keeps its default of 0.
     */
    public DownWorkEvent(DownBean downBean) {
        this.downBean = downBean;
    }
    public DownWorkEvent(int type, DownBean downBean) {
        this.type = type;
        this.downBean = downBean;
    }

    public DownBean getDownBean() {
        return downBean;
    }
    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // The output includes the bean's own toString, e.g. "DownWorkEvent{type=0, downBean=...}".
        return "DownWorkEvent{" +
                "type=" + type +
                ", downBean=" + downBean +
                '}';
    }

    /**
     * QueuedDownBean and DownBeanHolder have the same shape; only their class tells them apart.
     */
    public static class QueuedDownBean{
        private final DownBean bean;
        public QueuedDownBean(DownBean downBean) {
            this.bean = downBean;
        }
        public DownBean getBean() {
            return bean;
        }
    }
    public static class DownBeanHolder {
        private final DownBean bean;
        public DownBeanHolder(final DownBean downBean) {
            this.bean = downBean;
        }
        public DownBean getBean() {
            return bean;
        }
    }
}

/*
 * Pushes each setBackout value, boxed as an Integer, to every registered observer.
 */
package com.cyvator.yiweike.observer;

import java.util.Observable;

/**
 * 具体被观察的对象
 */
public class BeingWatched extends Observable {
    public void setBackout(int i) {

        //当有值改变时必须要调用此方法，否则观察者接收不到
        this.setChanged();
        this.notifyObservers(new Integer(i));//可以传递数据
    }

}

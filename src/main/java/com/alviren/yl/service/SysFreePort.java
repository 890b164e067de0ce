/*
 * Finds a local TCP port by binding a fresh socket to a random port in [30000, 50000) on the
 * wildcard address. A successful bind shows the port was free at that moment. The socket holds the
 * port until freePort or getPortAndFree closes it, and after that getPort and getPortAndFree both
 * return -1. A bind failure surfaces as an IOException from custom(), with no retry on another
 * port.
 */
package com.alviren.yl.service;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;

public class SysFreePort {
    private Socket socket;
    private static Random random = new Random();

    private SysFreePort() throws IOException {//设为私有，只能通过类方法来创建此类的对象。

        socket = new Socket();

        int port = random(30000, 50000);//取一个随机数[30000,50000)。

        InetSocketAddress inetSocketAddress = new InetSocketAddress(port);//本机任意地址加该端口号

        try {
            socket.bind(inetSocketAddress);//绑定，端口已被占用时抛出异常
        } catch (IOException e) {
            socket.close();
            // The socket is closed before rethrowing, so a failed attempt leaves no open socket
            // behind.
            throw e;
        }
    }

    public static SysFreePort custom() throws IOException {
        return new SysFreePort();
    }

    public static int random(int start, int end) {

        // Equal bounds give a range of 0, and nextInt(0) throws IllegalArgumentException; with
        // reversed bounds, such as random(50, 40), the range is 10 and results fall in [50, 60).
        int range = Math.abs(end - start);//取起点值和结尾值之间的差值，之差做为生成随机数的范围。

        int randomNumber = random.nextInt(range);//获取这个范围的一个随机整数。

        int result = randomNumber + start;//在其基础上，加上起点值，就是我们想要的结果。这个结果一定在（包括起点，不包括结尾）之内。

        return result;
    }

    public void freePort() throws IOException {//声明有IOException异常

        if (this.socket != null) {//检查是否为空

            if (!this.socket.isClosed()) {//检查是否没有关闭

                this.socket.close();//如果没有关闭，执行关闭操作。
            }
        }
    }

    public int getPort() {

        if (this.socket != null) {//检查是否为空

            if (!this.socket.isClosed()) {//检查是否没有关闭

                return this.socket.getLocalPort();//如果没有关闭，返回端口号
            }
        }

        return -1;//如果上面的判断都没有进入，则说明此实例已经关闭，会运行到此，则返回-1。
    }

    public int getPortAndFree() throws IOException {
        if (this.socket != null) {//检查是否为空
            if (!this.socket.isClosed()) {//检查是否没有关闭
                int localPort = this.socket.getLocalPort();//获取端口号
                this.socket.close();//关闭Socket。
                return localPort;
            }
        }

        return -1;//如果上面的判断都没有进入，则说明此实例已经关闭，会运行到此，则返回-1。
    }

    public boolean isPortAvailable(String ip, int port) {//检测指定IP，指定端口是否绑定成功。
        try {
            // This uses its own local socket, not the field, so the check neither reads nor
            // changes this instance; any exception, including a failed bind, yields false.
            Socket socket = new Socket();
            InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, port);//指定IP和端口号
            socket.bind(inetSocketAddress);//绑定
            socket.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

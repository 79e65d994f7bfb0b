/*
 * Drains a queue holding 0 to 99 with four threads that print each polled value, while the main
 * thread checks once a second until the queue is empty.
 */
package au.jalrara.pbdava.diamonica.tests;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class ThreadPoolTest {

    public static void main(String[] args) throws Exception {
        BlockingQueue<Integer> bl = new ArrayBlockingQueue<>(100);
        bl.addAll(IntStream.range(0, 100).boxed().collect(Collectors.toList()));
        ThreadGroup th = new ThreadGroup("Pool");
        List<Thread> thds = Stream.generate(() -> new Thread(th, () -> {
            try {
                Integer i = null;
                do {
                    // A zero timeout returns null once the queue is empty; that null is printed
                    // before the loop ends, so each thread prints one null.
                    i = bl.poll(0, TimeUnit.MILLISECONDS);
                    System.out.println(i);
                } while (i != null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        })).limit(4).collect(Collectors.toList());

        thds.forEach(Thread::start);

        while (!bl.isEmpty()) {
            Thread.sleep(1000);
        }
    }
}

package ir.telrolio.sanjesh.helper;

import ir.telrolio.sanjesh.model.news;

import java.util.ArrayList;
import java.util.HashSet;

public class ArrayHelper {

    /**
     * A new list with every item of the first list, then each item of the second whose pid is not
     * in it yet.
     */
    public static ArrayList<news> union(ArrayList<news> first, ArrayList<news> second){
        ArrayList<news> result = new ArrayList<news>(first);
        HashSet<Integer> pids = new HashSet<Integer>();
        for(news n : first)
            pids.add(n.pid);
        // add is false for a pid already held, so a pid repeated within second is added only once,
        // while repeats within first all stay.
        for(news n : second)
            if(pids.add(n.pid))
                result.add(n);
        return result;
    }
}

/*
 * Tests whether a longitude/latitude point lies inside one fixed closed polygon by counting
 * winding crossings over its edges. The vertices come from two parallel static arrays whose last
 * vertex repeats the first, so pairing consecutive entries closes the ring without an extra edge.
 * Vertices and queried points alike are multiplied by 100000, and the 1e-8 tolerance in sign
 * applies to those scaled values. One lazily created instance is shared through getInstance.
 */
package com.baidu.location.data;

import java.util.LinkedList;

public class RegionPolygon {

    private static RegionPolygon instance = null;    //单例模式 初始化对象使用
    private LinkedList<Edge> edges = null;  //边集合
    /**
     * Index i pairs with latitudes[i]; latitudes must have at least as many entries as this array,
     * or the constructor throws.
     */
    private static final double[] longitudes = {110.389648,105.070224,96.898845,95.617053,93.822557,91.387165,91.387165,89.079901,87.221341,86.259997,85.170461,85.234525,82.863261,81.901917,79.594685,80.395798,79.931142,77.800174,75.252622,73.490158,73.185732,73.874699,74.403435,74.099003,75.460905,76.774740,78.280852,78.152660,78.376980,78.889700,79.690818,81.196914,81.805762,83.888674,85.939538,87.862215,89.031847,90.057287,91.098741,92.156213,93.742421,95.825333,97.956327,97.123143,98.212679,99.206055,101.657471,102.522670,102.234270,105.022158,106.095662,107.858116,111.639396,109.588503,112.280343,117.792023,118.945559,114.203031,118.689303,123.143466,122.726858,120.932369,123.415857,122.374385,122.134054,121.586108,121.172710,120.676006,120.243409,122.790961,122.871076,121.300884,122.134052,123.736285,126.412019,128.559027,129.712627,131.218707,131.987795,133.622084,135.608880,131.378992,130.866224,128.623088,126.091572,124.393204,122.214164,119.650580,119.778772,118.561044,116.510192,114.811824,119.073776,116.446096,111.735536,110.389648};
    private static final double[] latitudes = {43.216755,42.378597,43.172612,44.421188,45.097508,45.565732,47.334548,48.687188,49.623620,48.947316,48.479092,47.334548,47.438596,46.03394,45.201556,43.344095,42.328663,41.395882,40.829126,39.955382,39.258748,38.361382,38.054394,37.168842,36.389553,35.362313,34.311457,32.587581,31.572149,30.781055,30.438642,29.777430,30.096230,28.714766,27.711140,27.581258,27.014504,27.781984,27.510415,26.506787,26.707513,27.959095,27.297880,23.649404,23.625790,21.677574,20.780213,21.323353,22.185291,22.315173,22.515897,16.802289,13.198973,0.693351,1.541191,10.504055,15.591095,17.892375,19.951383,22.187501,25.375613,25.617568,30.627458,31.082902,31.894166,32.503117,32.805056,34.256784,35.155304,36.901190,37.834110,37.940728,38.647080,38.966937,40.979374,41.253698,42.069802,42.488880,44.650450,44.691252,48.620679,48.091311,49.194151,50.032311,53.274665,53.627577,53.892257,52.987929,52.017425,50.230825,50.186707,47.495779,47.341379,46.503219,45.245983,43.216755};

    class Point{
        double xCoord;  //对应经度
        double yCoord;  //对应维度
        Point(double x, double y){
            xCoord = x;
            yCoord = y;
        }
    }

    class Edge{
        Point start;
        Point end;
        Edge(Point start, Point end){
            this.start = start;
            this.end = end;
        }

        //向量(End - Start)叉乘(p - Start)的结果
        double crossProduct(Point p){
            // The result is positive when p is left of the directed edge, negative when it is to
            // the right and zero when collinear; for example, edge (0,0)->(2,0) with p (1,1) gives
            // 2*1 - 0*1 = 2, so p is on the left.
            Point v1 = new Point(end.xCoord - start.xCoord, end.yCoord - start.yCoord);
            Point v2 = new Point(p.xCoord - start.xCoord, p.yCoord - start.yCoord);
            return v1.xCoord * v2.yCoord - v1.yCoord * v2.xCoord;
        }

        //若点p在边Edge上，则返回true
        boolean isOnSegment(Point p){
            // The point counts as on the segment when it is collinear within tolerance and inside
            // the edge's bounding box widened by 1e-8 on each side; for example, (1,0) on edge
            // (0,0)->(2,0) gives a cross product of 0 with x and y in range.
            if(sign(crossProduct(p)) == 0 && p.xCoord < Math.max(start.xCoord, end.xCoord) + 1e-8
                    && p.xCoord > Math.min(start.xCoord, end.xCoord) - 1e-8 && p.yCoord < Math.max(start.yCoord, end.yCoord) + 1e-8
                    && p.yCoord > Math.min(start.yCoord, end.yCoord) - 1e-8
            ){
                return true;
            }
            return false;
        }
    }

    //单例模式 初始化对象使用
    public static RegionPolygon getInstance() {
        // The edge list is built on the first call and reused by every later call.
        if(instance == null){
            instance = new RegionPolygon();
        }
        return instance;
    }

    //返回实数x的符号
    int sign(double x){
        // Values within 1e-8 of zero count as zero, which absorbs rounding error in the cross
        // products.
        if(x < -1e-8)
            return -1;
        if(x > 1e-8)
            return 1;
        return 0;
    }

    //构造函数初始化多边形边集
    private RegionPolygon (){
        //初始化边集合
        int n = longitudes.length;
        edges = new LinkedList<Edge>();
        // Stops at n - 2 because each edge also uses vertex i + 1; the repeated closing vertex
        // supplies the final edge.
        for(int i = 0; i < n - 1; ++i){
            edges.add(new Edge(new Point(longitudes[i]*1e5, latitudes[i]*1e5),new Point(longitudes[i+1]*1e5,latitudes[i+1]*1e5)));
        }
    }

    //若点(x, y)在多边形内，返回true
    public boolean contains(double x, double y){
        try{
            // Scaled by the same 100000 factor as the vertices, so x is read as longitude and y as
            // latitude.
            Point p = new Point(x*100000, y*100000);
            int n = 0;
            for(Edge edge : edges){
                // A point on the boundary counts as inside.
                if(edge.isOnSegment(p)) //点在多边形边上
                    return true;
                int k = sign(edge.crossProduct(p));
                int u = sign(edge.start.yCoord - p.yCoord);
                int v = sign(edge.end.yCoord - p.yCoord);
                // An upward edge that crosses p's horizontal line (start at or below it, end
                // strictly above) with p on its left adds one, and a downward edge with p on its
                // right subtracts one. The half-open bounds keep a vertex lying exactly at p's
                // height from being counted twice.
                if(k > 0 && u <= 0 && v > 0)
                    n++;
                if(k < 0 && v <= 0 && u > 0)
                    n--;
            }
            // A nonzero winding count means the edges wind around the point, so it is enclosed.
            if(n == 0)
                return false;
            return true;
        }catch (Exception e){
            // Any exception during the scan is reported as inside.
            return true;
        }
    }
}

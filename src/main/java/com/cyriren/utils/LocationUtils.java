/*
 * Turns two longitude/latitude points into a bearing, a compass label, a great-circle distance in
 * metres, and a short location text. getLocation combines getDirection and getDistance when the
 * target's city matches the device's city from AppLocation, or when either city is empty.
 * Otherwise it shows just the target's city.
 */
package com.cyriren.utils;

import android.text.TextUtils;

import com.cyriren.AppLocation;

import java.text.DecimalFormat;

public class LocationUtils {

    /**
     * 以x1,y1为中心点、正东方向为0°（逆时针增加），求x2,y2的方位角
     * @return x2,y2的方位角（0-360°），同一点返回-1
     */
  public static double getDegree(double x1, double y1, double x2, double y2){//参数1为本机所在点的经度，参数2为所在点的纬度，参数3、4为目标点的经、纬度
      final double PI=3.141592653589793;//圆周率
      double lat_a=y1/180*PI;
      double lng_a=x1/180*PI;
      double lat_b=y2/180*PI;
      double lng_b=x2/180*PI;
      double d=0;
      if(lng_a==lng_b){
          if(lat_a>lat_b){
              d=270;
          }else if(lat_a<lat_b){
              d=90;
          }else{//同一点
              d=-1;
          }
          return d;
      }
      // Without the longitude term, d would be 2|sin(half the latitude gap)|. With equal latitudes
      // both terms vanish, so d is 0 and the result is 180 for a target due west and 0 for one due
      // east.
      d=4*Math.pow(Math.sin((lat_a-lat_b)/2),2)-Math.pow((Math.sin((lng_a-lng_b)/2)*(Math.cos(lat_a)-Math.cos(lat_b))),2);
      d=Math.sqrt(d);
      double fenmu=Math.sin(Math.abs(lng_a-lng_b)/2)*(Math.cos(lat_a)+Math.cos(lat_b));
      double fenzi=d;
      // atan gives 0 to 90 degrees. The branches below move it into its quadrant: west and south
      // gives 180+d, west and north 180-d, east and south 360-d, and east and north keeps d.
      d=Math.atan(fenzi/fenmu)/PI*180;
      if(lng_a>lng_b){
          if(lat_a>lat_b){
              d=180+d;
          }else{
              d=180-d;
          }
      }else{
          if(lat_a>lat_b){
              d=360-d;
          }
      }
      return d;
  }
  
  /**
   * 根据两点的坐标计算目标点相对中心点的方位
   * @return  方位
   */
  public static String getDirection(double x1, double y1, double x2, double y2){
      String Direction = "";
      double jiaodu = getDegree(x1,y1,x2,y2); 
      // Each of the four main directions covers a 20-degree sector and each diagonal covers 70
      // degrees. The same-point result of -1 falls into this first branch.
      if( jiaodu <= 10 || jiaodu > 350){
          Direction = "东";
      }else if(jiaodu > 10 && jiaodu <= 80){
          Direction ="东北";
      }else if(jiaodu > 80 && jiaodu <= 100){
          Direction ="北";
      }else if(jiaodu > 100 && jiaodu <= 170){
          Direction ="西北";
      }else if(jiaodu > 170 && jiaodu <= 190){
          Direction ="西";
      }else if(jiaodu > 190 && jiaodu <= 260){
          Direction ="西南";
      }else if(jiaodu > 260 && jiaodu <= 280){
          Direction ="南";
      }else if(jiaodu > 280 && jiaodu <= 350){
          Direction ="东南";
      }
      return Direction;        
  }
    
    private static final double EARTH_RADIUS = 6378137.0;
    private static double rad(double d)
    {
       return d * Math.PI / 180.0;
    }
    
    
    /**
     * 计算地球上任意两点(经纬度)距离
     * @param long1 第一点经度
     * @param lat1 第一点纬度
     * @param long2 第二点经度
     * @param lat2 第二点纬度
     * @return 返回距离 单位：米
     */
    public static double getDistance(double long1, double lat1, double long2,
      double lat2) {
     double a, b, R;
     R = EARTH_RADIUS;//地球半径
     lat1 = rad(lat1);
     lat2 = rad(lat2);
     a = lat1 - lat2;
     b = rad(long1) - rad(long2);
     double d;
     double sa2, sb2;
     sa2 = Math.sin(a / 2.0);
     sb2 = Math.sin(b / 2.0);
     d = 2 * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2)
       * (sb2 * sb2))) * R;
     // Rounds to four decimal places, so 1234.56789 m becomes 1234.5679.
     return Math.round(d * 10000)/10000.0;
    }
    
    public static String getLocation(String city, double x1, double y1, double x2, double y2) {
        String myCity = AppLocation.get().getCity();
        if(TextUtils.isEmpty(city) || TextUtils.isEmpty(myCity) || myCity.equals(city)) {
            String direction = getDirection(x1, y1, x2, y2);
            double dist = getDistance(x1, y1, x2, y2);
            StringBuffer sb = new StringBuffer();
            // Under 1 m it shows zero metres with no direction, and under 100 m it shows whole
            // metres, so 57.8 becomes 57. From 100 m up it shows kilometres: one decimal below 10
            // km (2345 m gives 2.3) and whole numbers above that (15800 m gives 15).
            if(dist < 1) {
                sb.append("0米");
            }else if(dist < 100) {
                sb.append(direction).append(",");
                sb.append((int)dist).append("米");
            } else {
                sb.append(direction).append(",");
               dist = dist /1000;
               if(dist < 10){
                   sb.append(new DecimalFormat("#.#").format(dist));
               }else{
                   sb.append((int)dist);
               }
               sb.append("km");
            }
            return sb.toString();
        } else {
            return city;
        }

    }
}

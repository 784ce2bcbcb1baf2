/*
 * Converts degrees to radians and integrates the fixed function func with the composite Simpson
 * rule.
 */
package elrovia.bluetooth;

class MathTools {

	public double DegToRad(double deg ){
		double pi,rad;
		pi =  3.14159265359;

		rad = deg/180.0*pi;
	    return rad;
	}

	public double SimpsonInt(double Bottom,double Upper, int n ){
		double s,x,delta;

		s=0.0;
		x = Bottom;
		delta = (Upper - Bottom)/n;
		// n should be even: each step spans two intervals with weights 1, 4, 1. For n = 2 over
		// 0..1, delta = 0.5 and s = (f(0) + 4f(0.5) + f(1)) * 0.5 / 3.
		for( int i = 0; i < n; i+=2, x += 2.0*delta){
			s+=func(x)+4.0*func(x+delta)+func(x+2.0*delta);
		}
		s = s*delta/3.0;
		return s;
	}

	// e^2=0.0066943800229
	double func(double x){
		double e2,tmp;
		e2 = 0.0066943800229;
		tmp = 1.0/Math.pow((1.0-Math.pow(Math.sin(x),2.0)*e2),1.5);
		return tmp;
	}

}

/*
 * Computes apparent resistivity, depth and separation for each receiver from measured resistance
 * and array geometry. It also projects a point onto a chain of flags to get an along-line distance
 * and a sideways offset, and keeps a sorted array free of near-duplicates. SetResistivity calls
 * GeometricFactor for each receiver when line-source geometry is chosen. GetDistanceMultiFlag
 * calls GetDistance for each pair of neighbouring flags. The methods share no state.
 */
package elrovia.bluetooth;

import java.util.ArrayList;

public class Utility
{
    /**
     * Spacing s grows by half a dipole per index, ratio is 2(ropeLength + s)/dipole, and the
     * factor is dipole·PI divided by the log of the product a1·a2·a3. For index 0, dipole 2 and
     * rope 1, s is 2 and ratio is 3.
     */
    float GeometricFactor(int index, float dipole, float ropeLength)
    {
        double PI = 3.14159265359f;
        double s = dipole*0.5*(float)(2 + index);
        double ratio = (ropeLength + s) * 2.0 / dipole;
        double ratioSquare = ratio * ratio;
        double a1 = Math.pow(ratioSquare/(ratioSquare - 1), ratio*2);
        double a2 = Math.pow((ratio*2 + ratioSquare)/Math.pow(ratio + 1, 2), ratio + 2);
        double a3 = Math.pow((ratioSquare - ratio*2)/Math.pow(ratio - 1, 2), ratio - 2);
        double a4 = a1 * a2 * a3;

        float kFactor = (float) (dipole * PI / Math.log(a4));
        return  kFactor;
    }

    public boolean SetResistivity(OhmMapperData ohmData, OhmMapperGeometry geo, boolean bLineSourceReceiver)
    {
        float PI = 3.14159265f;

        float halfDipole = geo.receiverDipole / 2f;
        for (int i = 0; i < ohmData.nReceiver; i++)
        {
            // With rope 10 and dipole 4, receiver 0 gets s = 12 and n = 6. The point-source factor
            // is 7·6·8·PI·2 ≈ 2111, and the apparent depth is 7·2/4 = 3.5.
            float s = geo.ropeLength +  (i + 1) * halfDipole;
            float n = s / halfDipole;
            float kFactor;
            if (bLineSourceReceiver)
            {
                kFactor = GeometricFactor(i, geo.receiverDipole, geo.ropeLength);
            }
            else    // point source receiver
            {
                kFactor = (n + 1) * n * (n + 2) * PI * halfDipole;
            }
            // The resistivity, apparentDepth and separation arrays must hold at least nReceiver
            // entries.
            ohmData.resistivity[i] = ohmData.resistance[i] * kFactor / 20f;

            // apparent depth
            ohmData.apparentDepth[i] = (1f + n) * halfDipole / 4f;

            // separation
            ohmData.separation[i] = n;
        }
        // Always returns true.
        return true;
    }

    /**
     * The first segment always sets the baseline. A later segment replaces it only when the point
     * projects within 5 units of its span and lies closer sideways. The result adds the left
     * flag's cumulative FlagDistance to the projection. With fewer than two flags the loop never
     * runs, so a default DistanceData is returned.
     */
    DistanceData GetDistanceMultiFlag(int nFlag, ArrayList flagArray, double x, double y)
    {
        DistanceData dist = new DistanceData();
        for (int i = 0; i < nFlag - 1; i++)
        {
            FlagLocation flagLeft = (FlagLocation)flagArray.get(i);
            double x1 = flagLeft.dX;
            double y1 = flagLeft.dY;

            FlagLocation flagRight = (FlagLocation)flagArray.get(i + 1);
            double x2 = flagRight.dX;
            double y2 = flagRight.dY;

            DistanceData temp = GetDistance(x1, y1, x2, y2, x, y);
            double res = 5;
            double range = flagRight.FlagDistance - flagLeft.FlagDistance + res;
            if (i == 0)
            {
                dist.distance = temp.distance + flagLeft.FlagDistance;
                dist.difference = temp.difference;
                dist.iSegment = i;
            }
            else
            {
                // only segments whose span (with tolerance) contains the point are considered
                if (!(temp.distance >= -res && temp.distance <= range))
                    continue;
                if(temp.difference < dist.difference)
                {
                    dist.distance = temp.distance + flagLeft.FlagDistance;
                    dist.difference = temp.difference;
                    dist.iSegment = i;
                }
            }
        }
        return dist;
    }

    /**
     * Splits the distance d from the first endpoint to the point into a part along the segment
     * (d·cos θ) and a part across it (|d·sin θ|).
     */
    DistanceData GetDistance(double x1, double y1, double x2, double y2, double x, double y)
    {
        DistanceData dist = new DistanceData();

        double dInnerProduct;
        double dSegmentVectorX, dSegmentVectorY;
        double dDistanceVectorX, dDistanceVectorY;
        double theta = 0;
        if (x2 - x1 ==0 || x - x1 == 0 )
        {
            if (x2 - x1 ==0)           // up down, circle theta = arctan(deltaX/deltaY)
            {
                theta = Math.atan((x - x1) / (y - y1));
            }
            else if (x - x1 == 0)
            {
                theta = Math.atan((x2 - x1) / (y2 - y1));
            }
        }
        else
        {
            double m1 = (y2 - y1) / (x2 - x1);
            double m2 = (y - y1) / (x - x1);
            // Uses tan(θ2 − θ1) = (m2 − m1)/(1 + m1·m2). For a flat segment and a point 3 right
            // and 4 up, θ = atan(4/3) and d = 5, which gives a difference of 4 and a distance of
            // 3.
            theta = Math.atan((m2 - m1) / (1 + m1 * m2));
        }

        dDistanceVectorX = x - x1;
        dDistanceVectorY = y - y1;

        dSegmentVectorX = x2 - x1;
        dSegmentVectorY = y2 - y1;

        double d = Math.sqrt(dDistanceVectorX * dDistanceVectorX + dDistanceVectorY * dDistanceVectorY);

        // the sign of the inner product gives the direction along the segment
        dInnerProduct = dDistanceVectorX * dSegmentVectorX + dDistanceVectorY * dSegmentVectorY;
        // Math.atan returns an angle between −π/2 and π/2, so cos θ is never negative; only the
        // dot product can say whether the point lies behind the first endpoint.
        double dSign = dInnerProduct >= 0 ? 1 : -1;

        dist.difference = (float) Math.abs(d * Math.sin(theta));
        dist.distance = (float) (d * Math.cos(theta) * dSign);
        return dist;
    }

    /**
     * Inserts newData into the ascending range data[0..iCurr) and returns the new count. The
     * caller must leave room for one more entry. For example, [1, 4] with 2.5 and limit 1 becomes
     * [1, 2.5, 4] and returns 3.
     */
    int Sort(int iCurr, float[] data, float newData, float limit)
    {
        if (iCurr == 0)
        {
            data[0] = newData;
            return ++iCurr;
        }

        // a new item closer than the limit to an existing one will not be added
        for (int i = 0; i < iCurr; i++)
        {
            if(Math.abs(data[i] - newData) < limit)
            {
                return iCurr;
            }
        }

        // find the proper slot of the new data
        int idx;
        for(idx = 0; idx < iCurr; idx++)
        {
            if (data[idx] > newData)
            {
                break;
            }
        }

        iCurr++;
        // Shifting from the end backwards moves each value before its old slot is overwritten.
        for(int i = iCurr - 1; i > idx; i--)
        {
            data[i] = data[i-1];
        }
        data[idx] = newData;
        return iCurr;
    }
}

/*
 * setFloorIndex returns the same builder so calls chain, and build returns a new RoutingQuery
 * holding no state.
 */
package com.quadarix.mapssdk;

final class RoutingQuery
{
    public static class Builder
    {
        public Builder setFloorIndex( int floorIndex )
        {
            return this;
        }

        public RoutingQuery build()
        {
            dbglog.isDeveloperMode();
            return new RoutingQuery();
        }
    }

    public RoutingQuery(){}
}

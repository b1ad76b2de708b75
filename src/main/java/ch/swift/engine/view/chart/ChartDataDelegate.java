package ch.swift.engine.view.chart;

/**
 * Data source of BarChartView: series of type "bar" are drawn as bars in getFullBarCount() slots,
 * series of type "line" as horizontal lines (the goal). Values are scaled by getValueMax;
 * getValueColor returns a colour resource id.
 */
public interface ChartDataDelegate {

    int getSeriesCount();

    String getSeriesName(int seriesIndex);

    double getValueMax(int seriesIndex);

    String getSeriesType(int seriesIndex);

    int getValueCount(int seriesIndex);

    double getValue(int seriesIndex, int valueIndex);

    int getFullBarCount();

    String getValueLabel(int seriesIndex, int valueIndex);

    String getChartTitle();

    int getValueColor(int seriesIndex, int valueIndex);
}

package AltaRen;

final class GridMetrics
{
	public static int cellCount = 6;                    // 한 축상의 Cell 수    (가로 셀수 = 세로 셀수)

	/**
	 * Computed once at class load: 100 / (6 - 1) = 20.
	 */
	public static int cellStep = 100 / (cellCount-1);    // Cell간의 간격 (셀크기를 100으로 둘때)		

	public static int cellHalf = cellCount / 2;          // 중심 축 index 값
}

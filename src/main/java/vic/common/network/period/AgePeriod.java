/*
 * Pairs a cache age value with where its timestamp is kept: memory or disk.
 */
package vic.common.network.period;

public class AgePeriod {
	public long age = 0;
	public PeriodType type;
	
	public AgePeriod(long age, PeriodType type){
		this.age = age;
		this.type = type;
	}
	
	public enum PeriodType{ Memory, Disk }
	
}

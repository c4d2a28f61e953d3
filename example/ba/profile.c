/* A program for the Profile view: basim runs from its reset vector 0x100 an init part, a main loop
   at 0x140 and a subroutine at 0x300; each function of this file is linked where basim runs it
   (see the views job in README.md), so the profile names them. */
#define UNTIL(offset) __asm__ volatile(".org " #offset)

static volatile int count;

__attribute__((section("ba_init"))) void init(void)
{
	count = 0;
	UNTIL(0x20);
	count = 1;
	UNTIL(0x3a);
}

__attribute__((section("ba_main"))) int main(void)
{
	count++;
	UNTIL(0x40);
	count += 2;
	UNTIL(0x7a);
	return 0;
}

__attribute__((section("ba_sub"))) void sub(void)
{
	count--;
	UNTIL(0x2a);
}
